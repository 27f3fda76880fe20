package com.dalleza.utils;

import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern IP = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * Joins the items with "," (no spaces), the form StringListConverter splits again.
	 */
	public static String listToString(List list) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append(list.get(i));
		}
		return builder.toString();
	}

	/**
	 * True for a dotted IPv4 address such as "192.168.1.2"; false for null, "" and host names.
	 */
	public static boolean isIP(String text) {
		return text != null && IP.matcher(text).matches();
	}
}
