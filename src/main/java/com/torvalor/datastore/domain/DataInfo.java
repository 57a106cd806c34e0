package com.torvalor.datastore.domain;

import f8.e_2;
import f8.f_2;

public class DataInfo {
	public String dataName;	
	public String dataValue;
	public String dataDesc;
	/**
	 * Used on the extra of a successful Result, and its dataValue replaces that extra.
	 */
	public static DataInfo getInstance(String json) {
		return new f_2().serializeNulls().create().fromJson(json, DataInfo.class);
	}
	public String toJsonString() {
		return new e_2().toJson(this);
	}
}
