/*
 * Resolves the on-disk folders one SData application uses and fixes all four when the object is
 * built. Resource maps and schemas sit under the context's base path. Reports and export sit under
 * the web application's real root. The configuration path is looked up from the wrapped
 * SDataServletContext by application name.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.orion.sdata.servlet.SDataHelper;
import com.zenvonor.orion.sdata.servlet.SDataServletContext;

public class ApplicationContext {

	/**
	 * Public so other code can name the reports folder; the same value is the folder name joined
	 * in the constructor.
	 */
	public static final String REPORTS = "reports";

	private static final String RESOURCEMAP_FOLDER_NAME = "resourceMap";
	private static final String SCHEMA_FOLDER_NAME = "schemas";
	private static final String EXPORT_FOLDER_NAME = "export";

	private final SDataServletContext servletContext;
	private final String applicationName;
	private final String resourceMapDirectory;
	private final String schemaDirectory;
	private final String reportsDirectory;
	private final String exportDirectory;

	public ApplicationContext(final SDataServletContext servletContext, final String sdataAppName) {
		this.servletContext = servletContext;
		this.applicationName = sdataAppName;

		this.resourceMapDirectory = SDataHelper.createFilePath(servletContext.getBasePath(), RESOURCEMAP_FOLDER_NAME);
		this.schemaDirectory = SDataHelper.createFilePath(servletContext.getBasePath(), SCHEMA_FOLDER_NAME);
		// getRealPath("") gives the web application's root on disk, so reports and export sit
		// beside the deployed content rather than under getBasePath().
		this.reportsDirectory = SDataHelper.createFilePath(servletContext.getServletContext().getRealPath(""), REPORTS);
		this.exportDirectory = SDataHelper.createFilePath(servletContext.getServletContext().getRealPath(""), EXPORT_FOLDER_NAME);
	}

	public SDataServletContext getServletContext() {
		return this.servletContext;
	}

	public String getResourceMapDirectory() {
		return resourceMapDirectory;
	}

	public String getSchemaDirectory() {
		return schemaDirectory;
	}

	public String getReportsDirectory() {
		return reportsDirectory;
	}

	public String getExportDirectory() {
		return exportDirectory;
	}

	/**
	 * Not cached: each call asks the servlet context again.
	 */
	public String getConfigurationPath() {
		return this.servletContext.getApplicationConfigPath(applicationName);
	}
}
