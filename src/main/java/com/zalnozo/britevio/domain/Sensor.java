/*
 * Maps a sensor type code to its icon: getSensorDrawable picks a drawable resource id for one of
 * the four type constants and loads it through ContextCompat with the caller's context.
 */
package com.zalnozo.britevio.domain;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import kr.co.judico.britevio.R;

public class Sensor {
    public static final int TYPE10 = 10;
    public static final int TYPE20 = 20;
    public static final int TYPE100 = 100;
    public static final int TYPE101 = 101;

    public static Drawable getSensorDrawable(Context context, int type) {
        int resId = -1;
        switch (type) {
            case TYPE10:
                resId = R.drawable.ic_sensor_10;
                break;
            case TYPE20:
                resId = R.drawable.ic_sensor_20;
                break;
            case TYPE100:
                resId = R.drawable.ic_sensor_100;
                break;
            case TYPE101:
                resId = R.drawable.ic_sensor_101;
                break;
        }
        // Any code other than the four constants leaves the -1 marker, so the method returns null
        // without loading anything, and callers must handle null.
        if (resId == -1) {
            return null;
        }
        return ContextCompat.getDrawable(context, resId);
    }
}
