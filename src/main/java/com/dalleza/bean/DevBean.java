package com.dalleza.bean;

/**
 * One paired device as the JS device list shows it. Two beans are the same device when their
 * devId is, whatever the other fields hold.
 */
public class DevBean {
	private String devId;
	private String desc;
	private String devtype;
	private String url;
	private boolean online;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DevBean && devId != null && devId.equals(((DevBean) o).devId);
	}

	@Override
	public int hashCode() {
		return devId == null ? 0 : devId.hashCode();
	}
}
