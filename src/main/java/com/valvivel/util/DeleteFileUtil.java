package com.valvivel.util;

import java.io.File;

public class DeleteFileUtil {

	/**
	 * Deletes the directory and everything below it; false if the path is not a directory or a part
	 * could not be deleted.
	 */
	public static boolean deleteDirectory(String dirPath) {
		File dir = new File(dirPath);
		return dir.isDirectory() && delete(dir);
	}

	private static boolean delete(File f) {
		boolean ok = true;
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				ok &= delete(child);
			}
		}
		return f.delete() && ok;
	}
}
