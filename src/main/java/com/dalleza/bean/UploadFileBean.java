package com.dalleza.bean;

/**
 * A file queued for backup. compeletCount is the number of 1 MiB parts already on the NAS; the
 * same file is the same bean whatever its fileId, so a resumed video is found in a fresh list.
 */
public class UploadFileBean {
	private String filePath;
	private String fileName;
	private String targetFolder;
	private String localFolder;
	private String fileId;
	private long compeletCount;
	private boolean completed;

	public UploadFileBean(String filePath, String fileName, String targetFolder, String localFolder, String fileId) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.targetFolder = targetFolder;
		this.localFolder = localFolder;
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public String getLocalFolder() {
		return localFolder;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public long getCompeletCount() {
		return compeletCount;
	}

	public void setCompeletCount(long compeletCount) {
		this.compeletCount = compeletCount;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UploadFileBean && filePath.equals(((UploadFileBean) o).filePath);
	}

	@Override
	public int hashCode() {
		return filePath.hashCode();
	}
}
