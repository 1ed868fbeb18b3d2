/*
 * Each constant is read from Configure once, when the interface is initialized, and a built-in
 * default is used when the key is absent. Derived constants are built by concatenating earlier
 * ones, so field order matters: SHARE_DIR and the host, port and protocol fields must be
 * initialized before the constants that append to them.
 */
package com.dallatro.util;

public interface Constants {
	String SHARE_DIR=Configure.getProperty("SHARE_DIR", "C:/yiyun");
	String CLIENT_DIR=SHARE_DIR+"/client";
	String MASTER_DIR=SHARE_DIR+"/master";
	String SERVER_DIR=SHARE_DIR+"/server";
	
	/**
	 * Integer.valueOf throws NumberFormatException on a non-numeric value, which makes
	 * initialization of the whole interface fail.
	 */
	int CONNECT_TIMEOUT=Integer.valueOf(Configure.getProperty("CONNECT_TIMEOUT", "5000"));
	
	String SERVER_PROTOCOL=Configure.getProperty("SERVER_PROTOCOL", "http");
	
	String MASTER_HOST=Configure.getProperty("MASTER_HOST", "localhost");
	String MASTER_PORT=Configure.getProperty("MASTER_PORT", "8080");
	
	String SALT_ADDRESS=SERVER_PROTOCOL+"://"+MASTER_HOST+":"+MASTER_PORT+"/"+Configure.getProperty("SALT_LOCATION", "yiyun/salt");
	String AUTHEN_ADDRESS=SERVER_PROTOCOL+"://"+MASTER_HOST+":"+MASTER_PORT+"/"+Configure.getProperty("AUTHEN_LOCATION", "yiyun/authen");
	String MASTER_DAT_ADDRESS=SERVER_PROTOCOL+"://"+MASTER_HOST+":"+MASTER_PORT+"/"+Configure.getProperty("MASTER_DAT_LOCATION", "yiyun/masterdat");
	String MASTER_MARK_ADDRESS=SERVER_PROTOCOL+"://"+MASTER_HOST+":"+MASTER_PORT+"/"+Configure.getProperty("MASTER_MARK_LOCATION", "yiyun/mastermark");
	
	/**
	 * Split on commas without trimming, so "a, b" gives "a" and " b"; the default gives a
	 * one-element array.
	 */
	String[] SERVER_HOSTS = Configure.getProperty("SERVER_HOSTS", "localhost").split(",");
	String SERVER_PORT = Configure.getProperty("SERVER_PORT", "8081");
	String SERVER_DAT_LOCATION = Configure.getProperty("SERVER_DAT_LOCATION", "yiyun/serverdat");
	String SERVER_MARK_LOCATION = Configure.getProperty("SERVER_MARK_LOCATION", "yiyun/servermark");
	
	/**
	 * Long.valueOf has the same failure rule as CONNECT_TIMEOUT for non-numeric values.
	 */
	long USER_CLIENT_PERIOD=Long.valueOf(Configure.getProperty("USER_CLIENT_PERIOD", "3000"));
	long BUS_CLIENT_PERIOD=Long.valueOf(Configure.getProperty("BUS_CLIENT_PERIOD", "5000"));
	long BUS_END_PERIOD=Long.valueOf(Configure.getProperty("BUS_END_PERIOD", "5000"));
	long BUS_END_TIMES=Long.valueOf(Configure.getProperty("BUS_END_TIMES", "5"));
	
	long WAIT_THREAD_STOP = Long.valueOf(Configure.getProperty("WAIT_THREAD_STOP", "10000"));
	
	String DB_URL = Configure.getProperty("DB_URL", "jdbc:mysql://localhost:3306/boke");
	String DB_USER = Configure.getProperty("DB_USER", "boke");
	String DB_PASSWORD = Configure.getProperty("DB_PASSWORD", "boke");
}
