package com.dalleza.bean;

import java.util.List;

/**
 * A media folder with its files. Two beans are the same folder when their paths are, ignoring
 * case, as showFolder and getAllFolder match them.
 */
public class FolderBean {
	private String folderName;
	private String folderPath;
	private List<FileBean> files;

	public FolderBean(String folderName, String folderPath) {
		this.folderName = folderName;
		this.folderPath = folderPath;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public List<FileBean> getFiles() {
		return files;
	}

	public void setFiles(List<FileBean> files) {
		this.files = files;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FolderBean && folderPath.equalsIgnoreCase(((FolderBean) o).folderPath);
	}

	@Override
	public int hashCode() {
		return folderPath.toLowerCase().hashCode();
	}
}
