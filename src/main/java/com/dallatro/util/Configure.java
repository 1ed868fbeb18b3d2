/*
 * Loads conf/boke.properties, resolved against the working directory, once when the class is first
 * used, and serves its values through static lookups. If the file is missing or unreadable the
 * error is only logged and lookups fall back to null or the given default.
 */
package com.dallatro.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Configure {
	public static final Logger log = Logger.getLogger(Configure.class);
	public static Properties prop=new Properties();
	
	static{
		try {
			FileInputStream fis=new FileInputStream("conf/boke.properties");
			prop.load(fis);
			fis.close();
			
		} catch (FileNotFoundException e) {
			log.info("加载boke.properties文件出错，系统自动退出.",e);
		} catch (IOException e) {
			log.info("加载boke.properties文件出错，系统自动退出.",e);
		}
	}
	
	public static String getProperty(String key){
		return prop.getProperty(key);
	}
	public static String getProperty(String key,String defaultValue){
		return prop.getProperty(key, defaultValue);
	}
	
	public static void main(String[] args) {
		System.out.println(Constants.MASTER_PORT);
		System.out.println(Constants.AUTHEN_ADDRESS);
	}
}
