package com.dalleza.bean;

/**
 * The addresses a device can be reached at, tried in this order: lan_ip, wan_ip, domain.
 */
public class HostInfoBean {
	private String lan_ip;
	private String wan_ip;
	private String domain;

	public String getLan_ip() {
		return lan_ip;
	}

	public void setLan_ip(String lan_ip) {
		this.lan_ip = lan_ip;
	}

	public String getWan_ip() {
		return wan_ip;
	}

	public void setWan_ip(String wan_ip) {
		this.wan_ip = wan_ip;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
