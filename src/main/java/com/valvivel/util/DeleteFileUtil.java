package com.valvivel.util;

import java.io.File;

public class DeleteFileUtil {

	/**
	 * Deletes the directory and everything below it; false if the path is not a directory or a part
	 * could not be deleted.
	 */
	public static boolean deleteDirectory(String dirPath) {
		if (StringUtil.isEmpty(dirPath))
			return false;
		File dir = new File(dirPath);
		if (!dir.exists() || !dir.isDirectory())
			return false;
		return delete(dir);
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
