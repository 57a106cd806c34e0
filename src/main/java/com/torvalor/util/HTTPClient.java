/*
 * Performs blocking HTTP requests with HttpURLConnection: each call sets a 5-second connect
 * timeout and a fixed browser User-Agent, reads the whole body as text in the charset named by
 * Content-Type, logs it, and returns null on any exception. getJSONArray and get URL-decode the
 * body before returning it, while post returns it as read. getQuery builds the form body that post
 * writes, and getImageDrawable reads its stream straight into a Drawable.
 */
package com.torvalor.util;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class HTTPClient {
	private static final  String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; rv:6.0.1) Gecko/20100101 Firefox/6.0.1";
	
	/**
	 * Takes the charset parameter from Content-Type, e.g. "text/html; charset=ISO-8859-1" gives
	 * "ISO-8859-1". The prefix is matched case-insensitively, a later charset wins, and a missing
	 * header or parameter gives UTF-8.
	 */
	private static String getContentCharSet(HttpURLConnection con) {
		String enc = "";
		String contentType = con.getContentType();
		if(contentType == null) return "UTF-8";
		String [] values = contentType.split(";");
		for(String value:values) {
			value = value.trim();
			if(value.toLowerCase().startsWith("charset="))
				enc = value.substring("charset=".length());
		}
		if("".equals(enc)) {
			enc = "UTF-8";
		}
		return enc;
	}
	
	public static Drawable getImageDrawable(String imageUrl){
		Drawable icon = null;
		// Only URLs that contain "http" anywhere are fetched; any other input returns null without
		// a request, and failures also return null.
		if(0 > imageUrl.indexOf("http")) return icon;
		try {
			URL url = new URL(imageUrl);
			InputStream inputStream = url.openStream();
			try {
				icon = Drawable.createFromStream(inputStream, "icon");
			} finally {
				inputStream.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();	
		}
		return icon;
	}
	
	public static JSONArray getJSONArray(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new  URL(url).openConnection();
			// Only the connect timeout is set; the read timeout keeps its default.
			con.setConnectTimeout(5000);
			con.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.connect();
	
			// getInputStream throws for an error status such as 404, and the catch turns that into
			// null.
			InputStream inputStream = con.getInputStream();
			if(inputStream ==null) return null;
			String enc = getContentCharSet(con);
	        Reader reader = new InputStreamReader(inputStream, enc);
	        StringBuilder builder = new StringBuilder();
		    try {
	        char[] buf = new char[1024];
	        int numRead;
	        while (-1 != (numRead = reader.read(buf))) {
	            builder.append(buf, 0, numRead);
	        }
		    } finally {
		    	reader.close();
		    }

		    Log.d("RESULT", URLDecoder.decode(builder.toString(), "utf-8"));
		    // The body is URL-decoded before parsing, so '+' becomes a space and %xx sequences are
		    // expanded; a stray '%' makes decode throw, and the method returns null.
		    return new JSONArray(URLDecoder.decode(builder.toString(), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
	}
    private static String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException
    {
        // Joins pairs as key=value with '&' between them and both parts URL-encoded as UTF-8, e.g.
        // ("a","1"),("b","x y") gives "a=1&b=x+y"; an empty list gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair<String, String> pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second, "UTF-8"));
        }

        return result.toString();
    }
    
    public static String post(String uri, ArrayList<Map<String, String>> args) {
		try {
			HttpURLConnection con = (HttpURLConnection) new  URL(uri).openConnection();
			con.setConnectTimeout(5000);
			con.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);

			List<Pair<String, String>> argsList = new ArrayList<Pair<String, String>>();
			// Each map contributes one pair from its "key" and "value" entries; a missing "value"
			// makes encode throw, so the method returns null.
			for(Map<String, String> arg: args) {
				argsList.add(new Pair<String, String>(arg.get("key"), URLEncoder.encode(arg.get("value"), "utf-8")));
			}
			// getOutputStream opens the connection itself, so the body is written and closed
			// before the connect() below, which then has nothing left to do.
			OutputStream os = con.getOutputStream();
	        BufferedWriter writer = new BufferedWriter(
	                new OutputStreamWriter(os, "UTF-8"));
	        writer.write(getQuery(argsList));
	        writer.flush();
	        writer.close();
	        os.close();

			con.connect();
	
			InputStream inputStream = con.getInputStream();
			if(inputStream ==null) return null;
			String enc = getContentCharSet(con);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, enc));
	        StringBuilder builder = new StringBuilder();
		    try {
		        char[] buf = new char[1024];
		        int numRead;
		        while (-1 != (numRead = reader.read(buf))) {
		            builder.append(buf, 0, numRead);
		        }
			} finally {
				reader.close();
			}
		    Log.d("RESULT", URLDecoder.decode(builder.toString(), "utf-8"));
		    // Unlike the GET helpers, this returns the raw body; only the log line shows the
		    // decoded form.
		    return builder.toString();
		} catch (Exception e) {
			Log.e("HTTPClient-IOException",e.toString());
		}	
		return null;
	}
	
	/** Get with a custom cookie.
	 * @param uri url.
	 * @param cookie cookie to be assigned.
	 */
	public String get(String uri, String cookie) {
		try {
			HttpURLConnection con = (HttpURLConnection) new  URL(uri).openConnection();
			con.setConnectTimeout(5000);
			
			con.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
			// The Cookie header is sent only when a cookie string is given; get(uri) passes null.
			if(cookie != null) con.setRequestProperty("Cookie", cookie);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.connect();
			
			InputStream inputStream = con.getInputStream();
			if(inputStream ==null) return null;
			String enc = getContentCharSet(con);
	        Reader reader = new InputStreamReader(inputStream, enc);
	        StringBuilder builder = new StringBuilder();
		    try {
		        char[] buf = new char[1024];
		        int numRead;
		        while (-1 != (numRead = reader.read(buf))) {
		            builder.append(buf, 0, numRead);
		        }
			} finally {
				reader.close();
			}
		    
		    Log.d("RESULT", URLDecoder.decode(builder.toString(), "utf-8"));
		    
		    return URLDecoder.decode(builder.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}	
	}
	
	public String get(String uri) {
		return get(uri, null);
	}
}
