package com.obvizo.mygoodbarber.common.utils;

import java.io.File;

/**
 * Helpers for the directories used by {@link DiskLruImageCache}.
 */
public class DiskLruCacheUtils {

	/**
	 * Lists the files of a cache directory.
	 *
	 * @return the files, or null if dir is null, missing or not a directory
	 */
	public static File[] getFilesFromDir(File dir) {
		if (dir == null)
			return null;
		return dir.listFiles();
	}
}
