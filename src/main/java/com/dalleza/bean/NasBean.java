/*
 * Holds one service entry that ServicesBean keeps under nas: an account string, a port stored as a
 * String rather than a number, an enable flag, and a raw List proto whose element type the code
 * leaves open.
 */
package com.dalleza.bean;

import java.util.List;

public class NasBean {
	private String multi_account;
	private List proto;
	private String port;
	private boolean enable;

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getMulti_account() {
		return multi_account;
	}

	public void setMulti_account(String multi_account) {
		this.multi_account = multi_account;
	}

	public List getProto() {
		return proto;
	}

	public void setProto(List proto) {
		this.proto = proto;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
