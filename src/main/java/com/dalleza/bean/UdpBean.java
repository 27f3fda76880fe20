/*
 * Bundles device, host and service descriptions into one record whose identity is the device id
 * alone. Two UdpBeans with equal devid strings are equal and hash alike, so a HashSet keeps only
 * one of them even when their host or services differ.
 */
package com.dalleza.bean;

public class UdpBean {
	private DevInfoBean dev_info;
	private HostInfoBean host_info;
	private ServicesBean services;

	public DevInfoBean getDev_info() {
		return dev_info;
	}

	public void setDev_info(DevInfoBean dev_info) {
		this.dev_info = dev_info;
	}

	public HostInfoBean getHost_info() {
		return host_info;
	}

	public void setHost_info(HostInfoBean host_info) {
		this.host_info = host_info;
	}

	public ServicesBean getServices() {
		return services;
	}

	public void setServices(ServicesBean services) {
		this.services = services;
	}

	/**
	 * 重写比较方法，以设备ID作唯一判断
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof UdpBean){
			UdpBean receiveModel = (UdpBean) o;
			return this.dev_info.getDevid().equals(receiveModel.getDev_info().getDevid());
		}else {
			// For any argument that is not a UdpBean, including null, Object.equals decides, and
			// it returns false because the argument cannot be this.
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return dev_info.getDevid().hashCode();
	}
}
