/*
 * Stores JSON arrays and objects in SharedPreferences as strings and parses them back on read. A
 * missing key reads as an empty array or object, and a stored string that is not valid JSON of
 * that kind makes the getter throw JSONException.
 */
package com.torvalor.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSharedPreferences {
	private SharedPreferences pref;
	
	public JSONSharedPreferences(SharedPreferences _pref) {
		pref = _pref;
	}
	
	public JSONArray getJSONArray(String key) throws JSONException {
		return new JSONArray(pref.getString(key, "[]"));
	}
	
	public JSONObject getJSONObject(String key) throws JSONException {
		return new JSONObject(pref.getString(key, "{}"));
	}
	
	public void putJSONArray(String key, JSONArray val){
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, val.toString());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public void putJSONObject(String key, JSONObject val){
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, val.toString());
		editor.commit();
	}
}
