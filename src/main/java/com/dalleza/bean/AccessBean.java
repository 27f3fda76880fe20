package com.dalleza.bean;

/**
 * How a device is reached: its addresses and the port, stored by AccessConverter as
 * "lan_ip,wan_ip,domain,port".
 */
public class AccessBean extends HostInfoBean {
	private String port;

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
