/*
 * Compares two File objects for sorting a listing; both arguments are cast to File.
 */
package com.dalleza.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Folders before files, then by name ignoring case.
 */
public class FileComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		File file1 = (File) o1;
		File file2 = (File) o2;
		// Type decides only when exactly one of the two is a folder, so folder "zip" sorts before
		// file "Alpha.txt".
		if (file1.isDirectory() != file2.isDirectory()) {
			return file1.isDirectory() ? -1 : 1;
		}
		return file1.getName().compareToIgnoreCase(file2.getName());
	}
}
