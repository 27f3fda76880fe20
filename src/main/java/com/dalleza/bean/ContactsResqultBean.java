package com.dalleza.bean;

import java.util.List;

/**
 * The contact backups kept on the NAS for one user, newest first.
 */
public class ContactsResqultBean extends BaseBean {
	private List<ContactsBean> data;

	public List<ContactsBean> getData() {
		return data;
	}

	public static class ContactsBean {
		private String md5sum;

		public String getMd5sum() {
			return md5sum;
		}
	}
}
