package com.dallatro.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.apache.log4j.Logger;

/**
 * Keeps one process of a name on this machine: the first holds an exclusive lock on NAME.lock in
 * the temp directory for as long as it runs, and a later one exits.
 */
public class SingleApplication {
	public static final Logger log = Logger.getLogger(SingleApplication.class);

	/** held for the life of the process */
	private static FileLock lock;

	public static void makeSingle(String name) {
		File lockFile = new File(System.getProperty("java.io.tmpdir"), name + ".lock");
		try {
			lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
		} catch (IOException e) {
			log.info("无法锁定文件:" + lockFile, e);
		}
		if (lock == null) {
			log.info(name + "已经在运行，程序退出.");
			System.exit(1);
		}
	}
}
