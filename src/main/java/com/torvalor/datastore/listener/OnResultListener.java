/*
 * Callback through which each datastore request hands back its Result.
 */
package com.torvalor.datastore.listener;

import com.torvalor.datastore.domain.Result;

public interface OnResultListener {
	public abstract void onResult(Result result);
}
