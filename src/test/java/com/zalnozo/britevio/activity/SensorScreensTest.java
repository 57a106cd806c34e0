/*
 * Drives the sensor, empty/full ADC and empty/full weight screens against the simulated scale and
 * checks what their lists show and what values reach the scale. setUp attaches the scale, saves
 * its address in the default preferences, and connects a device set on the application, waiting
 * until it is linked. Each test opens a screen through an ActivityController and uses helpers that
 * read a row's cell, tap a row or a view in it, and fill in the latest dialog. await polls a
 * condition while it idles the main looper. Only one controller is alive at a time: open and
 * tearDown destroy the one before.
 */
package com.zalnozo.britevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import com.zalnozo.britevio.global.Application;

import device.BriteVioDevice;

import kr.co.judico.britevio.R;
import scale.SimulatedScale;

/** SensorValue, EmptyFullValue and EmptyFullWeight against the simulated scale, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    /**
     * Address the scale is attached under, saved as the preference "address" and used to connect.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Kept so tests can read the values the scale holds through value(n).
     */
    SimulatedScale scale;
    /**
     * The screen open now; each open call replaces it.
     */
    ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        scale = SimulatedScale.load();
        scale.attach(ADDRESS, "BV-Scale", true);
        // the screens are reached with the shared device already linked (by the data screen); they log in as admin
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("address", ADDRESS).commit();
        BriteVioDevice device = new BriteVioDevice(RuntimeEnvironment.getApplication(), null);
        ((Application) RuntimeEnvironment.getApplication()).setBriteVio(device);
        device.connect(ADDRESS);
        // Waits up to 8 s for the device to report it is connected.
        await("link", device::isConnected);
    }

    @After
    public void tearDown() {
        // The screen is taken fully down before the device it uses is stopped.
        if (controller != null) controller.pause().stop().destroy();
        Application app = (Application) RuntimeEnvironment.getApplication();
        if (app.getBriteVio() != null) app.getBriteVio().stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    <T extends Activity> T open(Class<T> screen, boolean as) {
        // The boolean goes in as the "as" extra; the last test opens with true and expects taps to
        // open no dialog.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("as", as));
    }

    /** Opens the screen the intent names (closing the one before), as Android would after a startActivity. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The previous screen is paused, stopped and destroyed first, as Android does when one
        // screen replaces another.
        if (controller != null) controller.pause().stop().destroy();
        // Fails if the intent names another class, for example when a tab starts a different
        // screen than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        controller = c;
        // setup() takes the screen through create, start and resume, so its list starts loading
        // before this returns.
        return c.setup().get();
    }

    static void await(String what, BooleanSupplier condition) {
        // The deadline is 8000 ms. The condition is checked before each idle, so a condition that
        // already holds returns without idling.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            // Idling runs what the device posted to the main thread. The real 20 ms sleep gives
            // other threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Text of view {@code id} in row {@code row} of the screen's list, "" while there is no such row. */
    static String cell(Activity activity, int row, int id) {
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Returns "" while the adapter is missing or has too few rows, so await can poll until the
        // list fills.
        if (adapter == null || adapter.getCount() <= row) return "";
        // Builds a fresh row view from the adapter instead of reading laid-out children, so it
        // works even for rows not on screen.
        return ((TextView) adapter.getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps view {@code id} in row {@code row} of the screen's list (0: the row itself), as a finger would. */
    static void tap(Activity activity, int row, int id) {
        ListView list = activity.findViewById(R.id.listView);
        // Uses a fresh view from the adapter, so click listeners set in getView fire; id 0 clicks
        // the row itself.
        android.view.View view = list.getAdapter().getView(row, null, list);
        (id == 0 ? view : view.findViewById(id)).performClick();
        // Idled so the click's result, such as a dialog, is showing when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types {@code value} into the open dialog's field {@code id} and presses OK. */
    static void enter(int id, String value) {
        // Requires a dialog to be showing; it takes the most recent one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(id)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sensorListShowsTheChannelsAndAdcsTheScaleHolds() {
        SensorValueActivity activity = open(SensorValueActivity.class, false);
        // Waits until the sixth row's ADC reads 115010, which means all six rows are in, before
        // row 0 is checked.
        await("sensor list", () -> cell(activity, 5, R.id.tvAdc).equals("115010"));
        assertEquals("1", cell(activity, 0, R.id.tvChannel));
        assertEquals("210001", cell(activity, 0, R.id.tvSerial));
        assertEquals("102450", cell(activity, 0, R.id.tvAdc));
        assertEquals("4821", cell(activity, 0, R.id.tvCount));
    }

    @Test
    public void channelChangeReachesTheScaleAndTheList() {
        SensorValueActivity activity = open(SensorValueActivity.class, false);
        // Waits for the sixth row to show channel 6 before it is tapped.
        await("sensor list", () -> cell(activity, 5, R.id.tvChannel).equals("6"));
        // Tapping row 5 itself opens the channel dialog, where 7 is typed.
        tap(activity, 5, 0);
        enter(R.id.etNewChannel, "7");
        // Value 101 holds the channels joined by "~": the sixth, 6, becomes 7 while the first five
        // stay 1 to 5.
        await("channel 7 on the scale", () -> "1~2~3~4~5~7".equals(scale.value(101)));
        await("channel 7 in the list", () -> cell(activity, 5, R.id.tvChannel).equals("7"));
    }

    @Test
    public void emptyAdcEditedHereIsWhatTheScaleHolds() {
        EmptyFullValueActivity activity = open(EmptyFullValueActivity.class, false);
        // The list shows ADCs with a thousands separator, so 107900 reads "107,900".
        await("ADC list", () -> cell(activity, 1, R.id.tvAdcFull).equals("107,900"));
        // Taps the empty-ADC part of row 1, the second sensor.
        tap(activity, 1, R.id.llEmptyADC);
        enter(R.id.etNewAdc, "100500");
        // In value 1204 only the second entry changes, to 100500; the first stays 101200 and the
        // third 102050. startsWith allows further entries after these three.
        await("new empty ADC on the scale", () -> String.valueOf(scale.value(1204)).startsWith("101200~100500~102050"));
        await("new empty ADC in the list", () -> cell(activity, 1, R.id.tvAdcEmpty).equals("100,500"));
    }

    @Test
    public void fullWeightEditedHereIsWhatTheScaleHolds() {
        EmptyFullWeightActivity activity = open(EmptyFullWeightActivity.class, false);
        // Row 0 shows the full weight 6,800 before the edit.
        await("weight list", () -> cell(activity, 0, R.id.tvAdcFull).equals("6,800"));
        tap(activity, 0, R.id.llFullADC);
        enter(R.id.etNewAdc, "7000");
        // axle 1's new weight, the others kept, the ratios recomputed from them, and the full calibration state
        await("new full weight on the scale", () -> String.valueOf(scale.value(1209)).matches("0*7000~0*11500~0*11500"));
        // The ratios use the sum of the weights, 7000 + 11500 + 11500 = 30000, so axle 1's ratio
        // is 7000 / 30000, about 0.2333, within 1e-6.
        assertEquals(7000 / 30000.0, Double.parseDouble(scale.value(1210).split("~")[0]), 1e-6);
        // Trimmed because the stored value may carry padding.
        assertEquals(3, Integer.parseInt(scale.value(1215).trim()));
    }

    @Test
    public void readOnlyModeOpensNoDialogAndTheTabsPassItOn() {
        // Opened read-only; the screens reached from it get the flag from the intents they start.
        SensorValueActivity sensors = open(SensorValueActivity.class, true);
        await("sensor list", () -> !cell(sensors, 0, R.id.tvChannel).isEmpty());
        // In edit mode this tap would open the channel dialog.
        tap(sensors, 0, 0);
        sensors.findViewById(R.id.btEmptyFullValue).performClick();
        // Opens the intent the tab really started, so the extras the screen passed on are what the
        // next screen sees.
        EmptyFullValueActivity values = open(EmptyFullValueActivity.class, shadowOf(sensors).getNextStartedActivity());
        await("ADC list", () -> !cell(values, 0, R.id.tvAdcFull).isEmpty());
        tap(values, 0, R.id.llEmptyADC);
        values.findViewById(R.id.btEmptyFullWeight).performClick();
        EmptyFullWeightActivity weights = open(EmptyFullWeightActivity.class, shadowOf(values).getNextStartedActivity());
        await("weight list", () -> !cell(weights, 0, R.id.tvAdcFull).isEmpty());
        tap(weights, 0, R.id.llFullADC);
        // Null means none of the three taps showed a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
