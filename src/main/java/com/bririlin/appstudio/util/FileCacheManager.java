package com.bririlin.appstudio.util;

import java.io.File;

/**
 * Removes downloaded and unzipped content from the file cache.
 */
public class FileCacheManager {

	/**
	 * Deletes a file, or a directory with everything in it.
	 *
	 * @return true when the file or directory is gone
	 */
	public static boolean deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		boolean deleted = true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleted &= deleteRecursive(child);
			}
		}
		return file.delete() && deleted;
	}
}
