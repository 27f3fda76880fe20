package com.dalleza.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * The versionName of the installed app, "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Compares the app's versionName with version part by part as numbers ("1.10" is newer than
	 * "1.9"; a missing part counts as 0): -1 when the app is older, 0 when equal, 1 when newer.
	 */
	public static int checkVersion(Context context, String version) {
		String[] current = getVersionName(context).split("\\.");
		String[] other = version.split("\\.");
		for (int i = 0; i < Math.max(current.length, other.length); i++) {
			int a = i < current.length ? parsePart(current[i]) : 0;
			int b = i < other.length ? parsePart(other[i]) : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parsePart(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
