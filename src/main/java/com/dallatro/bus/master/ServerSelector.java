package com.dallatro.bus.master;

import com.dallatro.util.Constants;

public class ServerSelector {

	public static final String SERVER_PROTOCOL = Constants.SERVER_PROTOCOL;
	
	public static final String[] SERVER_HOSTS = Constants.SERVER_HOSTS;

	public static final String SERVER_PORT = Constants.SERVER_PORT;

	public static final String SERVER_DAT_LOCATION = Constants.SERVER_DAT_LOCATION;
	
	public static final String SERVER_MARK_LOCATION = Constants.SERVER_MARK_LOCATION;
	
	public static String selectHost(String filenameWithSuffix){
		// Only the text before the first dot counts, so "a.dat" and "a.mark" land on the same
		// host.
		String filenameWithoutSuffix = filenameWithSuffix.split("\\.")[0];
		int hashCode = filenameWithoutSuffix.hashCode();
		hashCode = Math.abs(hashCode);
		int hostLen = SERVER_HOSTS.length;
		// Math.abs(Integer.MIN_VALUE) stays negative, so the remainder is made non-negative as well
		int idx = Math.abs(hashCode % hostLen);
		return SERVER_HOSTS[idx];
	}
	
	public static String selectDatServer(String filenameWithSuffix) {
		String host = selectHost(filenameWithSuffix);
		
		return SERVER_PROTOCOL + "://" + host + ":" + SERVER_PORT + "/" + SERVER_DAT_LOCATION;
	}

	public static String selectMarkServer(String filenameWithSuffix) {
		String host = selectHost(filenameWithSuffix);
		
		return SERVER_PROTOCOL + "://" + host + ":" + SERVER_PORT + "/" + SERVER_MARK_LOCATION;
	}
	
	public static void main(String[] args){
		System.out.println(selectHost("a"));
		System.out.println(selectDatServer("a"));
		System.out.println(selectMarkServer("a"));
	}

}
