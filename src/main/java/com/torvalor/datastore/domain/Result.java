/*
 * Outcome of a datastore request: a success flag, a reason code and several extra slots. Gson
 * fills it from the server's JSON, or the request code fills it on failure.
 */
package com.torvalor.datastore.domain;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

public class Result {
	
	public boolean success;
	
	public String reason;
	public String extra;
	/**
	 * BaseModule's failure path stores the HTTP status here.
	 */
	public int intExtra;
	public int int2Extra;
	public Object objectExtra;
	/**
	 * Only text containing "success" anywhere is parsed. Null, "{}" or text that isn't a whole JSON
	 * object gives success false with reason "invalid_response".
	 */
	public static Result getInstance(String json) {
		if (json != null && json.contains("success")) {
			try {
				// Fields missing from the JSON keep the no-argument constructor's values, so a
				// body without a success field yields success false and a null reason.
				return new GsonBuilder().serializeNulls().create().fromJson(json, Result.class);
			} catch (JsonParseException e) {
				return new Result(false, "invalid_response");
			}
		} else {
			return new Result(false, "invalid_response");
		}
	}
	public Result() {
		this(false);
	}
	public Result(boolean success) {
		this(success, null);
	}
	public Result(boolean success, String reason) {
		this.success = success;
		this.reason = reason;
	}
	public String getExtra() {
		return extra;
	}
	public int getInt2Extra() {
		return int2Extra;
	}
	public int getIntExtra() {
		return intExtra;
	}
	public Object getObjectExtra() {
		return objectExtra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public void setInt2Extra(int int2Extra) {
		this.int2Extra = int2Extra;
	}
	public void setIntExtra(int intExtra) {
		this.intExtra = intExtra;
	}
	public void setObjectExtra(Object objectExtra) {
		this.objectExtra = objectExtra;
	}
	
}
