package com.dalleza.bean;

/**
 * The status every NAS answer carries: 0 means success.
 */
public class BaseBean {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
