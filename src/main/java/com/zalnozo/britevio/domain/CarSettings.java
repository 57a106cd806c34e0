/*
 * Keeps per-car calibration data as parallel arrays of sensor ADC readings, axle weights and
 * ratios for empty and full loads, plus axle links and suspensions. Metadata such as calibration
 * state and creation time is stored alongside, and everything round-trips through JSON.
 */
package com.zalnozo.britevio.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.britevio.util.TimeUtil;

public class CarSettings {

    /**
     * Malformed JSON throws from fromJson, because nothing here catches it.
     */
    public static CarSettings getInstance(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, CarSettings.class);
    }

    public int axleCount = 0;

    // 설정
    public int[] emptySensorAdc;
    public int[] fullSensorAdc;

    public int[] emptyAxleWeight;
    public int[] fullAxleWeight;
    public double[] emptyAxleRatio;
    public double[] fullAxleRatio;

    public int[] axleLinkAxle;
    public int[] axleSuspension;

    // 부가적인 정보
    public int calState;
    public String dateTime;
    /**
     * Set when the object is built. Gson parsing overwrites it only when the JSON has a "created"
     * key.
     */
    public String created = TimeUtil.now();
    public String modemInfo;
    public String location;
    public String userConfig01;

    public String toJsonString() {
        // Plain Gson leaves null fields out, so arrays that were never set are absent from the
        // output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
