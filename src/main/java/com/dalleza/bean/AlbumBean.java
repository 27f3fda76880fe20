package com.dalleza.bean;

/**
 * One file of the folder detail grid and whether the user has selected it.
 */
public class AlbumBean {
	private String filePath;
	private boolean selected;

	public AlbumBean(String filePath, boolean selected) {
		this.filePath = filePath;
		this.selected = selected;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
