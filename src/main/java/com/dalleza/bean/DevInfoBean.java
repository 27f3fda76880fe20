/*
 * Holds five device description strings, each with a getter and setter. UdpBean carries one as
 * dev_info, and this devid is the value that UdpBean equality and hashing compare, so it must be
 * set on any UdpBean that is compared or hashed.
 */
package com.dalleza.bean;

public class DevInfoBean {
	private String devid;
	private String devtype;
	private String desc;
	private String devcate;
	private String softver;

	public String getDevcate() {
		return devcate;
	}

	public void setDevcate(String devcate) {
		this.devcate = devcate;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSoftver() {
		return softver;
	}

	public void setSoftver(String softver) {
		this.softver = softver;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}
}
