package com.dalleza.db.converter;

import com.dalleza.bean.AccessBean;
import com.raizlabs.android.dbflow.annotation.TypeConverter;

@TypeConverter
public class AccessConverter extends com.raizlabs.android.dbflow.converter.TypeConverter<String, AccessBean> {
	@Override
	public String getDBValue(AccessBean model) {
		return model == null ? null : String.valueOf(model.getLan_ip()+","+model.getWan_ip()+","+model.getDomain()+","+model.getPort());
	}

	@Override
	public AccessBean getModelValue(String data) {
		if (data != null){
			// Expects at least four comma-separated parts, and fields must not contain commas.
			// Fewer parts throw ArrayIndexOutOfBoundsException at split[3].
			String[] split = data.split(",");
			AccessBean accessBean = new AccessBean();
			accessBean.setLan_ip(split[0]);
			accessBean.setWan_ip(split[1]);
			accessBean.setDomain(split[2]);
			accessBean.setPort(split[3]);
			return accessBean;
		}else {
			return null;
		}
	}
}
