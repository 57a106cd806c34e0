/*
 * Opens each app screen once under Robolectric, with the shared device already linked to the
 * simulated scale, and checks that every view with an id in the named layout is found on the
 * opened screen. Each parameter row gives the screen's simple class name, its layout name or null,
 * and flat name/value extras, and runs the single test once. The test attaches the scale, grants
 * permissions, connects a device set on the application, then starts the screen through
 * ActivityHost. tearDown undoes the shared state (Dexter's screen, the host stack, bus
 * registrations, the device, the static connection and Koin) so the next row starts clean.
 */
package com.zalnozo.britevio.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.res.XmlResourceParser;

import com.karumi.dexter.DexterActivity;
import com.zalnozo.britevio.global.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import device.BriteVioDevice;
import scale.SimulatedScale;
import start.ActivityHost;

/** Every activity opens with the extras its callers pass, with the device linked to the simulated scale. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Address the simulated scale is attached under and the device connects to.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    /** Activity, the layout it inflates (null: none), extras as name, value pairs. */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Rows are named by {0}, so reports show the screen name. Extra values may only be String,
        // Integer or Boolean, since the test's loop handles just these three. Some screens share a
        // layout, such as the three sensor screens on sensor_value_activity.
        return Arrays.asList(new Object[][]{
                {"MainActivity", null, new Object[]{}},
                {"SplashActivity", "splash_activity", new Object[]{}},
                {"PermissionActivity", "activity_permission", new Object[]{"caller", "FullWeightActivity"}},
                {"DataActivity", "data_activity", new Object[]{"user", "admin"}},
                {"DeviceListActivity", "device_list_activity", new Object[]{}},
                {"MenuActivity", "menu_activity", new Object[]{"user", "admin"}},
                {"AdminActivity", null, new Object[]{"user", "admin"}},
                {"AdminMenuActivity", "admin_menu_activity", new Object[]{}},
                {"BackupRestoreActivity", "backup_restore_activity", new Object[]{}},
                {"AxleSettingsActivity", "axle_settings_activity", new Object[]{}},
                {"CarSettingsActivity", "car_settings_activity", new Object[]{}},
                {"SensorSettingsActivity", "sensor_settings_activity", new Object[]{}},
                {"ChannelSettingsActivity", "channel_settings_activity", new Object[]{"mode", "add", "length", 4,
                        "Ch1Value", 1, "Ch1Name", "A1", "Ch2Value", 2, "Ch2Name", "A2", "Ch3Value", 3, "Ch3Name", "A3",
                        "Ch4Value", 4, "Ch4Name", "A4"}},
                {"SensorValueActivity", "sensor_value_activity", new Object[]{"as", true}},
                {"EmptyFullWeightActivity", "sensor_value_activity", new Object[]{"as", false}},
                {"EmptyFullValueActivity", "sensor_value_activity", new Object[]{"as", false}},
                {"EmptyWeightActivity", "empty_weight_activity", new Object[]{"user", "admin"}},
                {"FullWeightActivity", "empty_weight_activity", new Object[]{"user", "admin"}},
                {"CalibrationActivity", "calibration_activity", new Object[]{}},
                {"RecoveryWeightSettingsActivity", "recovery_weight_settings_activity", new Object[]{}},
                {"UpdateActivity", "update_activity", new Object[]{"url", "market://details?id=kr.co.judico.britevio",
                        "info", "<p>2.2.123</p>"}},
        });
    }

    final String activity;
    final String layout;
    final Object[] extras;
    /**
     * Every screen the host opens, in order, so tearDown can take each one off the EventBus.
     */
    final List<Activity> opened = new ArrayList<>();
    /**
     * onOpen hands each activity the host opens to the list above.
     */
    final ActivityHost host = new ActivityHost().onOpen(opened::add);
    /**
     * Set inside the test; tearDown stops it only when it was created.
     */
    BriteVioDevice device;

    public ScreensTest(String activity, String layout, Object[] extras) {
        this.activity = activity;
        this.layout = layout;
        this.extras = extras;
    }

    @After
    public void tearDown() {
        // Closes any permission screen still open before the host leaves its stack.
        host.close(DexterActivity.class);
        host.leave();
        // the next test is a new process: no screen of this one stays on the bus (DataActivity is never destroyed)
        for (Activity a : opened) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        // Stopped before the looper is idled so that whatever stopping posts runs now; the static
        // connection is cleared afterwards.
        if (device != null) device.stop();
        shadowOf(Looper.getMainLooper()).idle();
        BriteVioDevice.connection = null;
        // Clears Koin's global context so the next row's application can start Koin again.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void opensAndFindsItsLayoutsViews() throws Exception {
        // the transport is static and would outlive earlier tests: start as a fresh process does, with none
        BriteVioDevice.connection = null;
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Makes the simulated scale reachable at ADDRESS under the name BV-Scale.
        SimulatedScale.load().attach(ADDRESS, "BV-Scale", true);
        // The location and Bluetooth permissions are granted up front, so no screen stops at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        device = new BriteVioDevice(app, null);
        // Screens that read the device from the application find this linked one.
        app.setBriteVio(device);
        device.connect(ADDRESS);
        // Polls for up to 5000 ms; the row fails if the link never comes up.
        assertTrue(host.runUntil(device::isConnected, 5000));

        Intent intent = new Intent(app, Class.forName("com.zalnozo.britevio.activity." + activity));
        // MainActivity is started with the launcher intent instead of a plain intent for its
        // class.
        if (activity.equals("MainActivity")) intent = ActivityHost.launcherIntent();
        // Extras are read in pairs: index i is the name and i+1 the value. For example, "length",
        // 4 goes in as an int extra, because the boxed value is unboxed to pick putExtra(String,
        // int).
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (boolean) (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        Activity screen = host.start(intent);
        // talks to the scale a while; screens on a 5-s timer (Splash, and Main and Admin through it) run it out here,
        // not in a later test
        host.runUntil(() -> false, activity.matches("(Main|Splash|Admin)Activity") ? 6000 : 1000);

        // Screens without a layout, Main and Admin, pass once they have opened and run.
        if (layout == null) return;
        XmlResourceParser parser = app.getResources().getLayout(
                app.getResources().getIdentifier(layout, "layout", app.getPackageName()));
        // Counts the ids checked; at least one must be found, so a layout with no ids fails.
        int found = 0;
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            // Only start tags carry attributes; android:id is read as a resource id, and 0 means
            // the tag has none.
            int id = e == XmlPullParser.START_TAG
                    ? parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0) : 0;
            if (id == 0) continue;
            // The message is the id's entry name, so a failure names the missing view.
            assertNotNull(app.getResources().getResourceEntryName(id), screen.findViewById(id));
            found++;
        }
        assertTrue(found > 0);
    }
}
