/*
 * Keeps one process-wide registry of parsed application descriptors, filled by loadMap and read by
 * getApplication. loadMap lists the entries of the configuration folder, parses each entry's
 * application.xml with JiBX and stores it under the entry name. A later load with the same name
 * replaces the earlier one.
 */
package com.zenvonor.orion.sdata.servlet.accpac;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.JiBXParser;
import com.zenvonor.orion.sdata.servlet.SDataHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class Applications {

	private static final String APPLICATION_FILENAME = "application.xml";
	private static final Map<String, Application> applications = new HashMap<String, Application>();

	public static void loadMap(final ApplicationContext context) {
		final String configurationPath = context.getConfigurationPath();

		// File.list returns null when the path is not a directory or cannot be read, which the
		// check below turns into a no-op.
		String[] applicationDirectories = new File(configurationPath).list(new ApplicationNameFilter());
		if (applicationDirectories != null) {
			for (int i = 0; i < applicationDirectories.length; ++i) {
				File file = SDataHelper.fileOf(configurationPath, applicationDirectories[i], APPLICATION_FILENAME);
				// Entries without a readable application.xml are skipped silently.
				if (file.canRead()) {
					merge(applicationDirectories[i], (Application) JiBXParser.parse(file, Application.class));
				}
			}
		}
	}

	private static void merge(final String idVer, final Application application) {
		// Keys pass through the same ASCIIComparer.toLowerCase as getApplication, so stored and
		// requested names are normalised alike.
		applications.put(ASCIIComparer.toLowerCase(idVer), application);
	}

	public static Application getApplication(final String name) {
		// return the value corresponding to the "name" key from the
		// applications Map
		return applications.get(ASCIIComparer.toLowerCase(name));
	}

	/**
	 * FilenameFilter implementation that accepts every entry whose parent
	 * is a directory.
	 */
	private static class ApplicationNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return dir.isDirectory();
		}

	}
}
