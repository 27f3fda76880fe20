package com.dalleza.bean;

/**
 * How a device is reached, stored by AccessConverter as "lan_ip,wan_ip,domain,port".
 */
public class AccessBean {
	private String lan_ip;
	private String wan_ip;
	private String domain;
	private String port;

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

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
