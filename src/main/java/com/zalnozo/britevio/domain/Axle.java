/*
 * Describes one axle: image, overlay indexes, screen positions, type, sensor and channel numbers
 * with their descriptions, all filled from JSON by Gson. Single objects and lists can both be
 * parsed.
 */
package com.zalnozo.britevio.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Axle implements Serializable {

    public final static int AXLE_TYPE_LOADCELL = 9;

    /**
     * Unlike AppInfo and AppConfig, this method does not catch anything, so malformed JSON throws
     * to the caller.
     */
    public static Axle getInstance(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, Axle.class);
    }

    public static ArrayList<Axle> getListInstance(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        // Generic type arguments are erased at runtime. The anonymous TypeToken subclass keeps
        // ArrayList<Axle> so Gson builds Axle elements rather than maps.
        Type type = new TypeToken<ArrayList<Axle>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * This is a non-static inner class, so each instance holds its enclosing Axle. Code outside
     * Axle has to create it as axle.new Overlay(i), and Java serialization writes that Axle along
     * with it.
     */
    public class Overlay implements Serializable {
        public int index;

        public Overlay(int index) {
            this.index = index;
        }
    }

    /**
     * Like Overlay, this is tied to an enclosing Axle instance.
     */
    public class Position implements Serializable {
        public int left;
        public int top;

        public Position(int left, int top) {
            this.left = left;
            this.top = top;
        }
    }

    public String image;
    public List<Overlay> overlay;
    public List<Position> pos;
    public List<String> channelDesc;

    public List<String> getChannelDesc() {
        return channelDesc;
    }

    public void setChannelDesc(List<String> channelDesc) {
        this.channelDesc = channelDesc;
    }

    /**
     * Gson fills type, sensor and the lists by matching field names. Keys missing from the JSON
     * leave 0 or null.
     */
    public int type;
    public int sensor;
    public List<Integer> channel;

    public List<Integer> getChannel() {
        return channel;
    }

    public void setChannel(List<Integer> channel) {
        this.channel = channel;
    }
}
