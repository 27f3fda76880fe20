/*
 * Adds a BackupFileBean list, held in data, to the fields inherited from BaseBean.
 */
package com.dalleza.bean;

import java.util.List;

public class BackupFileResqultBean extends BaseBean {
	private List<BackupFileBean> data;

	public List<BackupFileBean> getData() {
		return data;
	}

	public void setData(List<BackupFileBean> data) {
		this.data = data;
	}
}
