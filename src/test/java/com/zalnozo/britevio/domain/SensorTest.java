/*
 * Checks under Robolectric that Sensor.getSensorDrawable returns a drawable for each of the four
 * sensor type constants and null for a type outside them. Koin is stopped after the test so that
 * the next Application start can start it again.
 */
package com.zalnozo.britevio.domain;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void eachSensorTypeHasItsIconAndOthersHaveNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE10));
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE20));
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE100));
        assertNotNull(Sensor.getSensorDrawable(context, Sensor.TYPE101));
        // The test expects null for 30, so 30 must match none of the four constants above, and the
        // lookup has to return null rather than a fallback icon or an exception.
        assertNull(Sensor.getSensorDrawable(context, 30));
    }
}
