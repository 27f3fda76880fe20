/*
 * Groups four service descriptions, one per field, and sits under UdpBean's services field. Each
 * getter returns the reference last passed to its setter, or null if it was never set.
 */
package com.dalleza.bean;

public class ServicesBean {

	private MgmtBean mgmt;
	private NasBean nas;
	private RemoteAccessBean remote_access;
	private UsbSwitch usb_switch;

	public MgmtBean getMgmt() {
		return mgmt;
	}

	public void setMgmt(MgmtBean mgmt) {
		this.mgmt = mgmt;
	}

	public NasBean getNas() {
		return nas;
	}

	public void setNas(NasBean nas) {
		this.nas = nas;
	}

	public RemoteAccessBean getRemote_access() {
		return remote_access;
	}

	public void setRemote_access(RemoteAccessBean remote_access) {
		this.remote_access = remote_access;
	}

	public UsbSwitch getUsb_switch() {
		return usb_switch;
	}

	public void setUsb_switch(UsbSwitch usb_switch) {
		this.usb_switch = usb_switch;
	}
}
