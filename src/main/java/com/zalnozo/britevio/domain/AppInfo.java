/*
 * Holds version, notes text and download URL parsed from JSON.
 */
package com.zalnozo.britevio.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppInfo {

    public static AppInfo getInstance(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        try {
            // A parse exception yields an empty object (version 0, null info and url). A null json
            // argument still yields null.
            return gson.fromJson(json, AppInfo.class);
        } catch (Exception e) {
            return new AppInfo();
        }
    }

    public int version;
    public String info;
    public String url;

}
