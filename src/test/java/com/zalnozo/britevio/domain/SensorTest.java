package com.zalnozo.britevio.domain;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the app's Application class is not in the build yet
public class SensorTest {

    @Test
    public void eachSensorTypeHasItsIconAndOthersHaveNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE10));
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE20));
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE100));
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE101));
        assertNull(Sensor.getSensorDrawable(context, 30));
    }
}
