/*
 * Client for a key-value datastore reached by HTTP POST and authenticated by the id and password
 * given at construction. get and put each build a list of form pairs with a flag naming the
 * operation. They encode the list into one query string and hand the server URL and that string to
 * a new UrlFetchTask, whose listener receives the Result.
 */
package com.torvalor.datastore;

import com.torvalor.datastore.listener.OnResultListener;
import com.torvalor.util.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DatastoreClient {
	/**
	 * Read once per instance from the system property datastore.url, falling back to the default.
	 */
	private final String DATASTORE_SERVER_URL = System.getProperty("datastore.url", "https://backend.example/Data.action");
	private String id;
	private String password;
	private Logger logger;
	public DatastoreClient(String id, String password) {
		this.id = id;
		this.password = password;
		this.logger = new Logger("DataStore");
	}
	private String getBaseUrl() {
		return DATASTORE_SERVER_URL;
	}
	/**
	 * Joins the pairs in list order as name=value separated by '&', both parts UTF-8 URL-encoded,
	 * e.g. key "a b" gives "key=a+b".
	 */
	private String getQuery(List<NameValuePair> params)
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

			try {
				result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	            result.append("=");
	            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        return result.toString();
    }	
	public void get(String key, OnResultListener onResultListener) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("getData","1"));
		paramList.add(new BasicNameValuePair("id", id));
		paramList.add(new BasicNameValuePair("password", password));
		paramList.add(new BasicNameValuePair("key", key));
		// The query string travels as the POST body, not in the URL.
		new UrlFetchTask(onResultListener).execute(getBaseUrl(), getQuery(paramList));
	}
	public void put(String key, String value, OnResultListener onResultListener) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("putData","1"));
		paramList.add(new BasicNameValuePair("id", id));
		paramList.add(new BasicNameValuePair("password", password));
		paramList.add(new BasicNameValuePair("key", key));
		paramList.add(new BasicNameValuePair("value", value));
		new UrlFetchTask(onResultListener).execute(getBaseUrl(), getQuery(paramList));
	}
}
