/*
 * Decides once, when the class loads, whether another process already holds an exclusive lock on a
 * lock file in the log folder, and reports that through a static check. The lock acquired is kept
 * in a static field and never released here.
 */
package com.galnera.apportprinter.launcher.utils;

import com.galnera.apportprinter.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleInstanceChecker {
	
	private static final Logger log = LoggerFactory.getLogger(SingleInstanceChecker.class);
	
	private static FileLock fileLock;
	private static boolean applicationIsRunning;
	
	static {
		try {
			applicationIsRunning = false;
			
			// The lock is held for the lifetime of the process; another holder means another instance
			File file = new File(FileUtils.LOG_FOLDER + "application.processlock");   
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			// tryLock returns null instead of blocking when another process holds the lock.
			fileLock = randomAccessFile.getChannel().tryLock();
			
			if (fileLock == null) {
				applicationIsRunning = true;
			}
		} catch (IOException e) {
			// On failure the flag stays false, so the check reports no other instance.
			log.error("Failed to acquire file lock for single instance checking."); 
		}
	}
	
	public static boolean noOtherGuiInstancesRunning() {
		if (applicationIsRunning) {
			log.error("Another GUI instance is already running. Terminate the existing process before starting a new one");
			return false;
		}
		
		return true;
	}

}
