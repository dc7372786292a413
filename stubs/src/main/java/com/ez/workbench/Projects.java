/*
 * Stand-in for the host workbench: the mainframe projects of the settings file, each with its handler.
 */
package com.ez.workbench;

import com.ez.internal.model.IMFProjectsServiceFacade;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.ez.mainframe.projects.info.IMFProjectHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

class Projects implements IMFConnectionService, IMFProjectsServiceFacade {

	private final Map<String, ProjectHandler> handlers = new LinkedHashMap<String, ProjectHandler>();

	Projects(Properties settings) {
		if (settings != null) {
			for (String name : settings.getProperty("projects", "").split(",")) {
				name = name.trim();
				if (!name.isEmpty()) {
					String prefix = "project." + name + ".";
					handlers.put(name, new ProjectHandler(name, settings.getProperty(prefix + "url"),
							settings.getProperty(prefix + "username"), settings.getProperty(prefix + "password")));
				}
			}
		}
	}

	@Override
	public IMFProjectHandler getProjectHandler(String projectName, IProgressMonitor monitor) {
		return handlers.get(projectName);
	}

	@Override
	public List<String> availableMainframeProjects(IProgressMonitor monitor) {
		return new ArrayList<String>(handlers.keySet());
	}
}
