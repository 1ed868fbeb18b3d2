/*
 * Accepts file names ending in .mark, compared case-insensitively so NOTE.MARK matches; the
 * directory argument is ignored.
 */
package com.dallatro.util;

import java.io.File;
import java.io.FilenameFilter;

public class MarkFileFilter implements FilenameFilter  {
	public static final String MARK_SUFFIX=".mark";
	
	private boolean isMarkFile(String fileName){
		if(fileName.toLowerCase().endsWith(MARK_SUFFIX)){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean accept(File dir, String fileName) {
		return isMarkFile(fileName); 
	}
}
