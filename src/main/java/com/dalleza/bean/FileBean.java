/*
 * Holds one local file's name, path, parent, directory flag, type and modification time, all set
 * once by the constructor; only the name and the path have getters, and nothing changes the fields
 * afterwards.
 */
package com.dalleza.bean;

/**
 * A local file as sent to JS by getFileJson.
 */
public class FileBean {
	private String fileName;
	private String filePath;
	private String parent;
	private boolean isDirectory;
	private String type;
	private long lastModified;

	public FileBean(String fileName, String filePath, String parent, boolean isDirectory, String type, long lastModified) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.parent = parent;
		this.isDirectory = isDirectory;
		this.type = type;
		this.lastModified = lastModified;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}
