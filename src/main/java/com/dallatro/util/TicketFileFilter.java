/*
 * Accepts file names ending in .ticket, compared case-insensitively so A.TICKET matches; the
 * directory argument is ignored.
 */
package com.dallatro.util;

import java.io.File;
import java.io.FilenameFilter;

public class TicketFileFilter implements FilenameFilter  {
	public static final String TICKET_SUFFIX=".ticket";
	
	private boolean isTicketFile(String fileName){
		if(fileName.toLowerCase().endsWith(TICKET_SUFFIX)){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean accept(File dir, String fileName) {
		return isTicketFile(fileName); 
	}
}
