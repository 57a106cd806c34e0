/*
 * Named value with a description, parsed from JSON by Gson; the response handlers replace a
 * successful Result's extra with its dataValue.
 */
package com.torvalor.datastore.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DataInfo {
	public String dataName;	
	public String dataValue;
	public String dataDesc;
	public static DataInfo getInstance(String json) {
		return new GsonBuilder().serializeNulls().create().fromJson(json, DataInfo.class);
	}
	public String toJsonString() {
		return new Gson().toJson(this);
	}
}
