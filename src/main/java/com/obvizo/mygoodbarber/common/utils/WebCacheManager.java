package com.obvizo.mygoodbarber.common.utils;

import android.content.Context;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * This singleton is used to cache web content on disk, in a "web_cache" directory of the app cache directory.
 * 
 */

public class WebCacheManager {

	/**
	 * Cache budget of 10 MiB (10,485,760 bytes), compared with the summed length of every file in
	 * the cache directory.
	 */
	private final int		MAX_SIZE	= 1024 * 1024 * 10;
	private static WebCacheManager				manager;
	private final	String				cacheDir;
	
	
	/**
	 * Private constructor (singleton). It creates the directory where cached pages will be stored
	 * 
	 * @param context
	 */
	private WebCacheManager(Context context) {
		cacheDir = context.getCacheDir() + "/web_cache/";
		new File(cacheDir).mkdirs();
	}
		
	public static WebCacheManager getInstance(Context context) {
		// The first caller's context decides the cache directory; contexts passed later are
		// ignored.
		if (manager == null) manager =  new WebCacheManager(context);
		return manager;
	}
	
	/**
	 * Writes the content in cache, replacing any previous content stored for the same url. <br/>
	 * Before writing in cache, it checks the size of the cache and " de-caches" old pages if needed.
	 * 
	 * @param url
	 * @param pageContent
	 */
	public synchronized void storeToCache(String url, byte[] pageContent) {
		// Urls that differ only in non-word characters map to the same file and share one entry.
		String filename = replaceUrl(url);

		// Space is freed before writing, so the new page's size counts against the budget. A page
		// larger than MAX_SIZE empties the cache and is still written.
		freeSpaceIfNecessary(pageContent.length);

		GBLog.d(getClass().getName(),"caching as: " + cacheDir + filename);
		FileOutputStream fos = null;
		try {
			File file = new File(cacheDir + filename);
			file.createNewFile();
			// Opening the stream truncates an existing file, which is how an earlier entry for the
			// url is replaced.
			fos = new FileOutputStream(file);
			fos.write(pageContent);
		} catch (IOException  e) {
			// write failures are ignored, the page is simply not cached
			new File(cacheDir + filename).delete();
		} finally {
			if (fos != null) try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks if the content for the given url is cached. The filename is generated from the url the same way as when storing it to the cache.
	 * @param url
	 * @return true if a cached file exists
	 */
	public synchronized boolean exists (String url) {
		boolean exists = getFile(url).exists();
		if (!exists) GBLog.d(getClass().getName(), "not found");
		else GBLog.d(getClass().getName(), "found");
		return exists;
	}

	public synchronized File getFile(String url) {
		String filename = replaceUrl(url);
		GBLog.d(getClass().getName(), "searching: " + filename);
		return new File(cacheDir + filename);
	}
	
	/**
	 * Builds the cache filename from the url by replacing every run of non-word characters with "_"
	 */
	private String replaceUrl(String url) {
		return url.replaceAll("\\W+", "_");
	}

	/**
	 * Called before storing the page to the cache. <br/>
	 * If there isn't enough space for the page, it deletes the oldest cached pages.
	 * 
	 * 
	 */
	private synchronized void freeSpaceIfNecessary(long size) {
		File[] files = new File(cacheDir).listFiles();
		// listFiles returns null if the directory is missing or unreadable; nothing is freed then.
		if (files == null) return ;
		
		// Oldest first, so the loop below deletes the least recently written pages first.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.lastModified() > b.lastModified())
					return 1;
				if (a.lastModified() < b.lastModified())
					return -1;
				return 0;
			}
		});
		GBLog.d(getClass().getName(),"MAX_SIZE: " + MAX_SIZE);
		long ftotal = 0;
		for (File file : files) {
			ftotal += file.length();
			printFile(file); 
		}
		// Example: with 9.5 MiB cached and a 1 MiB page, oldest files are deleted until at most 9
		// MiB remains.
		for (File file : files) {
			if (ftotal + size <= MAX_SIZE)
				break;
			long flength = file.length();
			GBLog.d(getClass().getName(),"deleting: " + file.getName());
			file.delete();
			ftotal -= flength;
		}
	}

	private void printFile(File file) {
		GBLog.d(getClass().getName(), 
				file.getName() + " - " + 
				new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified())));
	}
}
