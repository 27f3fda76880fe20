package com.dalleza.db.converter;

import com.dalleza.bean.AccessBean;
import com.raizlabs.android.dbflow.annotation.TypeConverter;

@TypeConverter
public class AccessConverter extends com.raizlabs.android.dbflow.converter.TypeConverter<String, AccessBean> {
	@Override
	public String getDBValue(AccessBean model) {
		return model == null ? null : model.getLan_ip()+","+model.getWan_ip()+","+model.getDomain()+","+model.getPort();
	}

	@Override
	public AccessBean getModelValue(String data) {
		if (data != null){
			// Four comma-separated parts, empty ones kept; fields must not contain commas. A null
			// field was saved as the text null.
			String[] split = data.split(",", -1);
			AccessBean accessBean = new AccessBean();
			accessBean.setLan_ip("null".equals(split[0]) ? null : split[0]);
			accessBean.setWan_ip("null".equals(split[1]) ? null : split[1]);
			accessBean.setDomain("null".equals(split[2]) ? null : split[2]);
			accessBean.setPort("null".equals(split[3]) ? null : split[3]);
			return accessBean;
		}else {
			return null;
		}
	}
}
