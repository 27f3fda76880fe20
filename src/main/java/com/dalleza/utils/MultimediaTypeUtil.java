package com.dalleza.utils;

import android.webkit.MimeTypeMap;

public class MultimediaTypeUtil {

	/**
	 * The MIME type of the file's extension, or the any-type wildcard when it is unknown, so a viewer
	 * of any kind may still be offered.
	 */
	public static String getMIMEType(String fileName) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getExtensionWithoutPoint(fileName).toLowerCase());
		return type == null ? "*/*" : type;
	}
}
