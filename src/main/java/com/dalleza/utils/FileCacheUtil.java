package com.dalleza.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache: its internal and external cache folders.
 */
public class FileCacheUtil {

	/**
	 * The bytes held in both cache folders, formatted by FileUtil.getPrintSize.
	 */
	public static String getTotalCacheSize(Context context) {
		return FileUtil.getPrintSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
	}

	/**
	 * Deletes everything inside both cache folders; the folders themselves stay.
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteContents(child);
			child.delete();
		}
	}
}
