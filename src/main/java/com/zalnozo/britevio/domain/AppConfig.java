/*
 * Stores app settings, currently only the selected car, which converts to and from JSON with Gson.
 */
package com.zalnozo.britevio.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class AppConfig implements Serializable {

    /**
     * Any parse failure returns null. Callers must check for null rather than expect an exception.
     */
    public static AppConfig getInstance(String json) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            return gson.fromJson(json, AppConfig.class);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * The implicit no-argument constructor runs this initializer during Gson parsing, so JSON
     * without the key keeps -1.
     */
    private int selectedCar = -1;

    public int getSelectedCar() {
        return selectedCar;
    }

    public void setSelectedCar(int selectedCar) {
        this.selectedCar = selectedCar;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
