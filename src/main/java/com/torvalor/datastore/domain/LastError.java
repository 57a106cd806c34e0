package com.torvalor.datastore.domain;

/**
 * The last error a module met: one of the BaseModule.ERROR_* codes, with the Result or the text that
 * came with it.
 */
public class LastError {
	public int code;
	public Result result;
	public String extra;

	public LastError(int code, Result result) {
		this.code = code;
		this.result = result;
	}
	public LastError(int code, String extra) {
		this.code = code;
		this.extra = extra;
	}
}
