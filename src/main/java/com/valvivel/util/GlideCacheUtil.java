package com.valvivel.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

public class GlideCacheUtil {

	private static final String[] UNITS = {"B", "K", "M", "G", "T"};

	private static GlideCacheUtil instance;

	public static synchronized GlideCacheUtil getInstance() {
		if (instance == null)
			instance = new GlideCacheUtil();
		return instance;
	}

	/**
	 * Bytes held by Glide's disk cache folder.
	 */
	public long getCacheSize(Context context) {
		return getFolderSize(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
	}

	/**
	 * Clears the memory cache (call on the main thread) and the disk cache (on a thread of its own,
	 * as Glide requires).
	 */
	public void clearImageAllCache(Context context) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(app).clearDiskCache();
			}
		}).start();
		Glide.get(app).clearMemory();
	}

	/**
	 * Two decimals and a unit, e.g. 1.50M.
	 */
	public static String getFormatSize(double size) {
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size = size / 1024;
			unit++;
		}
		return String.format("%.2f", size) + UNITS[unit];
	}

	private long getFolderSize(File f) {
		File[] files = f.listFiles();
		if (files == null)
			return f.isFile() ? f.length() : 0;
		long size = 0;
		for (File child : files) {
			size += getFolderSize(child);
		}
		return size;
	}
}
