/*
 * Example of the stand-in workbench: creates the annotation database and the example project on the SQL Server
 * stand-in, starts the workbench and, as a calling plug-in would, saves a keyword and an annotation on the example
 * program, finds it and prints it.
 */
package com.ez.workbench;

import com.ez.ann.db.EZAnnotationDbManager;
import com.ez.ann.db.ResourceCriteria;
import com.ez.ann.db.ResourceIdentificator;
import com.ez.ann.model.AnnResource;
import com.ez.ann.model.Constants;
import com.ez.ann.model.EZAnnotation;
import com.ez.ann.model.EZKeyword;
import com.ez.ezdao.api.DatabaseInfo;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ibm.ad.ann.core.AnnotationsDBUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

public class Example {

	public static void main(String[] args) throws Exception {
		DatabaseInfo annDb = AnnotationsDBUtils.getAnnDbInfo();
		Workbench.runScript("jdbc:sqlserver://" + annDb.getHost() + ":" + annDb.getPort() + ";databaseName="
				+ annDb.getDatabase(), annDb.getUsername(), annDb.getPassword(), "/com/ez/ann/db/annotations.sql");
		Properties settings = Workbench.settings();
		Workbench.runScript(settings.getProperty("project.EXAMPLE.url"), settings.getProperty("project.EXAMPLE.username"),
				settings.getProperty("project.EXAMPLE.password"), "/repository.sql", "/example-project.sql");

		Workbench workbench = new Workbench();
		workbench.start();
		try {
			EZAnnotationDbManager annotations = EZAnnotationDbManager.getInstance();
			Set<EZKeyword> keywords = new HashSet<EZKeyword>(Collections.singleton(new EZKeyword("payroll")));
			annotations.saveKeywords(keywords);

			EZAnnotation ann = new EZAnnotation();
			ann.setName("Overtime rules");
			ann.setUser("example");
			ann.setDescription("Overtime is paid from the 41st hour.");
			ann.setDate(new Date());
			ann.setKeywords(keywords);
			EZObjectType program = new EZSourceProgram(new EZEntityID(new EZSourceProjectIDSg("EXAMPLE"),
					new EZSourceProgramIDSg("PAYROLL", 1, 1, true)), "PAYROLL");
			for (AnnResource resource : ResourceIdentificator.getAnnResources(List.of(program))) {
				ann.addResource(resource);
			}
			annotations.saveAnn(ann, true, new NullProgressMonitor());
			System.out.println("Saved: " + ann.getName() + " on " + ann.getResources());

			ResourceCriteria criteria = new ResourceCriteria();
			criteria.addCriteria(ResourceCriteria.KEY_PROJECT, new String[] { "EXAMPLE" });
			criteria.addCriteria(ResourceCriteria.KEY_RESNAME, "PAY*");
			for (EZAnnotation found : annotations.findAnn(Collections.singletonMap(Constants.ANN_CRIT_RESOURCES,
					(Object) Collections.singleton(criteria)))) {
				System.out.println("Found: " + found.getName() + " by " + found.getUser() + " on " + found.getResources()
						+ ", keywords " + found.getKeywords() + ": " + found.getDescription());
			}
			annotations.closeDatasource();
		} finally {
			workbench.stop();
		}
	}
}
