/*
 * Reports whether a name is among the files that MarkFileFilter accepts in a directory.
 */
package com.dallatro.bus.server;

import com.dallatro.util.MarkFileFilter;

import java.io.File;

public class ServerMonitor {

	/**
	 * Set from the first call's dirpath, so later calls ignore their own dirpath argument.
	 */
	private static File monitorDir;

	public static boolean isCreated(String dirpath, String filename) {
		if (monitorDir == null)
			monitorDir = new File(dirpath);

		MarkFileFilter filter = new MarkFileFilter();
		String[] fileList = monitorDir.list(filter);
		for (String file : fileList) {
			if (file.equals(filename)){
				return true;
			}
		}
		return false;
	}

}
