package com.obvizo.mygoodbarber.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk cache of bitmaps in a directory of the app cache directory. Each entry is stored as
 * "&lt;key&gt;.0"; the "journal" file lists the entries (one "&lt;key&gt; &lt;size&gt;" line each),
 * least recently used first. Once the total size exceeds maxBytes, the least recently used
 * entries are deleted.
 */
public class DiskLruImageCache {

	private static final String TAG = DiskLruImageCache.class.getSimpleName();
	private static final String JOURNAL_FILE = "journal";
	private static final String ENTRY_SUFFIX = ".0";

	/**
	 * Implemented by the owners of a cache, so fragments can reach it through their activity.
	 */
	public interface Cacheable {
		DiskLruImageCache getCache();
	}

	private final File mDir;
	private final long mMaxBytes;
	private final Bitmap.CompressFormat mCompressFormat;
	private final int mQuality;
	/** key to file size, in access order: the first entry is the least recently used */
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(16, 0.75f, true);
	private long mSize;

	public DiskLruImageCache(Context context, String uniqueName, int maxBytes, Bitmap.CompressFormat compressFormat, int quality) {
		mDir = getDiskCacheDir(context, uniqueName);
		mMaxBytes = maxBytes;
		mCompressFormat = compressFormat;
		mQuality = quality;
		mDir.mkdirs();
		readEntries();
	}

	/**
	 * @return the directory named uniqueName in the app cache directory
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	/**
	 * @return the bitmap stored for key, or null if there is none or it cannot be decoded
	 */
	public synchronized Bitmap getBitmap(String key) {
		File file = getEntryFile(key);
		if (!file.exists()) {
			if (mEntries.containsKey(key)) {
				removeEntry(key);
				writeJournal();
			}
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			if (mEntries.get(key) == null)
				addEntry(key, file.length());
			writeJournal();
		}
		return bitmap;
	}

	/**
	 * Stores the bitmap under key, replacing any previous entry, then evicts entries beyond the
	 * size limit. A failed write leaves no entry for key.
	 */
	public synchronized void put(String key, Bitmap bitmap) {
		mDir.mkdirs();
		File file = getEntryFile(key);
		removeEntry(key);
		boolean written = false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			written = bitmap.compress(mCompressFormat, mQuality, out);
		} catch (IOException e) {
			GBLog.e(TAG, "could not write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					written = false;
				}
			}
		}
		if (written) {
			addEntry(key, file.length());
			trimToSize();
		} else {
			file.delete();
		}
		writeJournal();
	}

	/**
	 * Deletes every file of the cache directory, journal included, and forgets all entries.
	 *
	 * @throws IOException if a file cannot be deleted
	 */
	public synchronized void clearCache() throws IOException {
		mEntries.clear();
		mSize = 0;
		File[] files = DiskLruCacheUtils.getFilesFromDir(mDir);
		if (files == null)
			return;
		for (File file : files) {
			if (!file.delete() && file.exists())
				throw new IOException("failed to delete " + file);
		}
	}

	private File getEntryFile(String key) {
		return new File(mDir, key + ENTRY_SUFFIX);
	}

	private void addEntry(String key, long size) {
		mEntries.put(key, size);
		mSize += size;
	}

	private void removeEntry(String key) {
		Long size = mEntries.remove(key);
		if (size != null)
			mSize -= size;
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		while (mSize > mMaxBytes && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			getEntryFile(eldest.getKey()).delete();
			mSize -= eldest.getValue();
			it.remove();
			GBLog.d(TAG, "evicted " + eldest.getKey());
		}
	}

	/**
	 * Loads the entries in journal order, then adds entry files the journal does not list as the
	 * least recently used ones. Journal lines whose file is gone are dropped.
	 */
	private void readEntries() {
		LinkedHashMap<String, Long> listed = new LinkedHashMap<String, Long>();
		File journal = new File(mDir, JOURNAL_FILE);
		if (journal.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(journal));
				String line;
				while ((line = reader.readLine()) != null) {
					int space = line.lastIndexOf(' ');
					if (space > 0)
						listed.put(line.substring(0, space), 0L);
				}
			} catch (IOException e) {
				GBLog.e(TAG, "could not read " + journal, e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}

		File[] files = DiskLruCacheUtils.getFilesFromDir(mDir);
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (name.endsWith(ENTRY_SUFFIX)) {
					String key = name.substring(0, name.length() - ENTRY_SUFFIX.length());
					if (!listed.containsKey(key))
						addEntry(key, file.length());
				}
			}
		}
		for (String key : listed.keySet()) {
			File file = getEntryFile(key);
			if (file.exists())
				addEntry(key, file.length());
		}
		trimToSize();
		writeJournal();
	}

	private void writeJournal() {
		Writer writer = null;
		try {
			writer = new FileWriter(new File(mDir, JOURNAL_FILE));
			for (Map.Entry<String, Long> entry : mEntries.entrySet())
				writer.write(entry.getKey() + " " + entry.getValue() + "\n");
		} catch (IOException e) {
			GBLog.e(TAG, "could not write the journal", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
