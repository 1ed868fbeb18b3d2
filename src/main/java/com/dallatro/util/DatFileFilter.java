/*
 * Accepts file names ending in .dat, compared case-insensitively so FILE.DAT matches; the
 * directory argument is ignored.
 */
package com.dallatro.util;

import java.io.File;
import java.io.FilenameFilter;

public class DatFileFilter implements FilenameFilter  {
	public static final String DAT_SUFFIX=".dat";
	
	private boolean isDatFile(String fileName){
		if(fileName.toLowerCase().endsWith(DAT_SUFFIX)){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean accept(File dir, String fileName) {
		return isDatFile(fileName); 
	}
}
