/*
 * Background task that POSTs a form body to a URL and passes the parsed Result to a listener.
 * doInBackground runs off the main thread, takes the URL and the body as its two arguments, writes
 * the body and returns the response text, or null on failure. onPostExecute runs on the main
 * thread, parses that text into a Result and unwraps a successful extra from DataInfo JSON to its
 * dataValue. Each instance can be executed once.
 */
package com.torvalor.datastore;

import android.os.AsyncTask;

import com.torvalor.datastore.domain.DataInfo;
import com.torvalor.datastore.domain.Result;
import com.torvalor.datastore.listener.OnResultListener;
import com.torvalor.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlFetchTask extends AsyncTask<String, Void, String> {
	private OnResultListener onResultListener;
	private Logger logger;
	
    public UrlFetchTask(OnResultListener onResultListener) {
    	super();
		this.onResultListener = onResultListener;
		this.logger = new Logger("DataStore");
	}
    
	@Override
    public String doInBackground(String... v) {
        try {
            // Send data 
            URL url = new URL(v[0]); 
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000); // milliseconds
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
    		
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // writeBytes writes only the low byte of each char, which is enough here because the
            // URL-encoded body is ASCII.
            os.writeBytes(v[1]);
            os.flush();
            os.close();
    		// An HTTP error status makes getInputStream throw, which reaches the outer catch and
    		// returns null.
    		InputStream is = conn.getInputStream();

    		// Read the response body into a string.
    		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

    		String line;
    		StringBuilder sb = new StringBuilder();

    		// A read error makes the task return null, and every line gets a trailing newline.
    		try {
	    		while ((line = rd.readLine()) != null) {
	    			sb.append(line).append("\n");
	    		}
    		} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
    		}
    		
    		return sb.toString();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }

    @Override
    public void onPostExecute(String str) {
    	if (onResultListener != null) {
    		logger.d("onPostExecute(%s)", str);
    		// A null str yields success false with reason "invalid_response".
    		Result result = Result.getInstance(str);
    		logger.d("result.extra: %s", result.extra);
    		if (result.success && result.extra != null) {
    			DataInfo dataInfo = DataInfo.getInstance(result.extra);
    			result.extra = dataInfo.dataValue;
    		}
    		onResultListener.onResult(result);
    	}
    }
}
