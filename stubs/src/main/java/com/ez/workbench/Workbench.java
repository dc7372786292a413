/*
 * Stand-in for the host workbench: boots Equinox, hands its context to ServiceUtils, registers the mainframe project
 * services of the settings file and starts the annotations plug-in as the host does.
 */
package com.ez.workbench;

import com.ez.ann.internal.Activator;
import com.ez.internal.model.IMFProjectsServiceFacade;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Workbench {

	/** The system property that names the settings file; stubs/workbench.properties when it is not set. */
	public static final String SETTINGS_PROPERTY = "workbench.settings";

	private Path storage;
	private Framework framework;
	private Activator activator;

	/**
	 * Reads the settings file: the annotation database (annDb.*) and the mainframe projects (projects, a comma list,
	 * and project.NAME.url, .username, .password of each).
	 * 
	 * @return the settings, or null when there is no settings file
	 */
	public static Properties settings() {
		Path file = Paths.get(System.getProperty(SETTINGS_PROPERTY, "stubs/workbench.properties"));
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Properties settings = new Properties();
		try (Reader reader = Files.newBufferedReader(file)) {
			settings.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return settings;
	}

	public void start() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		storage = Files.createTempDirectory("workbench");
		config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		ServiceUtils.setContext(context);
		Projects projects = new Projects(settings());
		context.registerService(IMFConnectionService.class, projects, null);
		context.registerService(IMFProjectsServiceFacade.class, projects, null);
		activator = new Activator();
		activator.start(context);
	}

	public void stop() throws Exception {
		activator.stop(framework.getBundleContext());
		framework.stop();
		framework.waitForStop(0);
		ServiceUtils.setContext(null);
		try (Stream<Path> files = Files.walk(storage)) {
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		}
	}

	/** Opens a connection through the SQL Server stand-in. */
	public static Connection connect(String url, String user, String password) throws SQLException {
		Properties info = new Properties();
		info.setProperty("user", user);
		info.setProperty("password", password);
		return new SQLServerDriver().connect(url, info);
	}

	/**
	 * Runs the SQL scripts, class path resources whose statements end with a semicolon at the end of a line, on the
	 * database of url.
	 */
	public static void runScript(String url, String user, String password, String... scripts) throws Exception {
		try (Connection connection = connect(url, user, password); Statement statement = connection.createStatement()) {
			for (String script : scripts) {
				try (InputStream in = Workbench.class.getResourceAsStream(script)) {
					String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
					for (String sql : text.split(";\\s*(\\n|$)")) {
						if (!sql.isBlank()) {
							statement.execute(sql);
						}
					}
				}
			}
		}
	}
}
