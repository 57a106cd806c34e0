/*
 * Base for datastore modules that POST form parameters and hand a parsed Result to a listener.
 * Every post overload ends in the four-argument post. That method picks a client by the calling
 * thread, sets a fixed user agent and a 5 second timeout, and routes the reply to onSuccess or
 * onFailure. A successful reply's extra is unwrapped from DataInfo JSON to its dataValue. Failures
 * and thrown exceptions become failed Results. Subclasses supply the base URL and the last-error
 * bookkeeping.
 */
package com.torvalor.datastore;

import com.torvalor.datastore.domain.DataInfo;
import com.torvalor.datastore.domain.LastError;
import com.torvalor.datastore.domain.Result;
import com.torvalor.datastore.listener.OnResultListener;
import com.torvalor.util.AppUtil;
import com.torvalor.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

public abstract class BaseModule {
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_SERVER = 1;
	public static final int ERROR_INVALID_PARAM = 2;
	public Logger logger = new Logger("DataStore");
	
	public abstract String getBaseUrl();
	public abstract void setLastError(int code, Result result);
	public abstract void setLastError(int code, String extra);
	public abstract LastError getLastError();
	
	/**
	 * Values passed as post's last argument: SYNC from syncPost, ASYNC from asyncPost, AUTO from
	 * the three-argument post.
	 */
	public class SyncMode {
		public static final int SYNC = 0;
		public static final int ASYNC = 1;
		public static final int AUTO = 2;
	}
	public void asyncPost(final String url, UTF8RequestParams params, OnResultListener onResultListener) {
		post(url, params, onResultListener, SyncMode.ASYNC);
	}
	public void post(String url, OnResultListener onResultListener) {
		post(url, null, onResultListener);
	}
	public void syncPost(final String url, String query, UTF8RequestParams params, OnResultListener onResultListener) {
		syncPost(url+"?"+query, params, onResultListener);
	}
	public void post(String url, String query, UTF8RequestParams params, OnResultListener onResultListener) {
		post(url+"?"+query, params, onResultListener);
	}
	public void syncPost(final String url, UTF8RequestParams params, OnResultListener onResultListener) {
		post(url, params, onResultListener, SyncMode.SYNC);
	}
	public void post(final String url, final UTF8RequestParams params, OnResultListener onResultListener) {
		
		post(url, params, onResultListener, SyncMode.AUTO);
	}
	public void post(final String url, final UTF8RequestParams params, final OnResultListener onResultListener, int syncMode) {
		try {
			AsyncHttpClient client;
			// Only onFailure fills this shared object; onSuccess builds its own Result from the
			// response text.
			final Result result = new Result();
			
			// The client type follows the calling thread, not the requested sync mode
			if (AppUtil.isMainThread()) {
				client = new AsyncHttpClient();
			} else {
				// On a worker thread SyncHttpClient runs the request in place, so the listener is
				// called before post returns.
				client = new SyncHttpClient();
			}
			
			client.setUserAgent("datastore");
			// Timeout in milliseconds.
			client.setTimeout(5000);
			
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (onResultListener != null) {
						String response = new String(responseBody);
						logger.d("post(%s&%s ==> %s", url, params==null? "":params.toString(), response);
						Result responseResult = Result.getInstance(response);
						// Only a successful result carrying an extra is unwrapped, e.g. extra
						// {"dataName":"k","dataValue":"v"} becomes "v".
						if (responseResult.success && responseResult.extra != null) {
							DataInfo dataInfo = DataInfo.getInstance(responseResult.extra);
							responseResult.extra = dataInfo.dataValue;
						}
						onResultListener.onResult(responseResult);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					logger.e("onFailure() -> %s", error.toString());
					result.success = false;
					result.reason = "error_server";
					// The HTTP status goes in intExtra, and any body is stored raw in extra
					// without DataInfo unwrapping.
					result.intExtra = statusCode;
					if (responseBody != null) {
						result.extra = new String(responseBody);
					}
					if (onResultListener != null) {
						onResultListener.onResult(result);
					}
				}
			});
		} catch (Exception e) {
			// Covers exceptions thrown while building or starting the request and reports them
			// with reason "exception".
			logger.e("post(%s) - exception: %s",url, e.toString());
			if (onResultListener != null) {
				Result result = new Result(false);
				result.reason = "exception";
				onResultListener.onResult(result);
			}
		}
	}
	/**
	 * add URL-encodes each value in UTF-8 before storing it, e.g. add("q", "a b") stores "a+b".
	 * Keys and the constructor arguments are passed on as given.
	 */
	public class UTF8RequestParams extends RequestParams {
		private final String CHARSET = "UTF-8";
		public UTF8RequestParams() {
			super();
		}
		@Override
		public void add(String key, String value) {
			try {
				super.add(key, value==null?null:URLEncoder.encode(value, CHARSET));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java runtime must support, so this branch only
				// satisfies the checked exception; if it ran, the pair would not be added.
				e.printStackTrace();
			}
		}
		public void add(String key, int value) {
			add(key, Integer.toString(value));
		}
		public UTF8RequestParams(String key, String value) {
			super(key, value);
		}
		public UTF8RequestParams(String key, int value) {
			super(key, Integer.toString(value));
		}
	}


}
