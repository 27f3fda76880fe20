package com.dalleza.db.tables;

import com.dalleza.bean.AccessBean;
import com.dalleza.db.AppDatabase;
import com.raizlabs.android.dbflow.annotation.Table;

import java.util.List;

/**
 * One device found by discovery, as kept in AppDatabase. UDPResultModel_Table is its adapter:
 * devid is the key, services and access are stored through their converters, isUsed marks the
 * current device.
 */
@Table(database = AppDatabase.class)
public class UDPResultModel {
	private String devid;
	private String devtype;
	private String dev_describe;
	private String devname;
	private List services;
	private AccessBean access;
	private boolean isUsed;

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getDev_describe() {
		return dev_describe;
	}

	public void setDev_describe(String dev_describe) {
		this.dev_describe = dev_describe;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public List getServices() {
		return services;
	}

	public void setServices(List services) {
		this.services = services;
	}

	public AccessBean getAccess() {
		return access;
	}

	public void setAccess(AccessBean access) {
		this.access = access;
	}

	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean used) {
		isUsed = used;
	}
}
