/*
 * Robolectric tests for the empty-weight, full-weight, calibration and recovery screens, plus
 * reconnecting after Bluetooth is turned back on, all against a SimulatedScale. setUp loads four
 * seven-slot values into the scale, attaches it, saves its address and connects a BriteVioDevice
 * directly. Once the link is up, it registers the device with the Application and marks the user
 * logged in, so screens open already linked. Tests move between screens with follow(), enter
 * values through the input dialog with enterWeight() and confirm(), wait with await(), and read
 * what the scale now holds with held().
 */
package com.zalnozo.britevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnozo.britevio.global.Application;

import device.BriteVioDevice;
import device.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import kr.co.judico.britevio.R;
import scale.SimulatedScale;

/** The weighing set-up screens against the simulated scale, reached as the app reaches them: linked and logged in. */
@RunWith(RobolectricTestRunner.class)
public class WeighingTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    SimulatedScale scale;
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        scale = SimulatedScale.load();
        // the scale keeps seven axle slots (the screens read all seven; Calibration writes seven)
        scale.set(1201, "5200~4300~4300~0~0~0~0");
        // Ratios that go with 1201, one for each slot.
        scale.set(1202, "0.4~0.3~0.3~0~0~0~0");
        // Sums to 30,000, the full-weight total.
        scale.set(1209, "6000~12000~12000~0~0~0~0");
        // Full-weight ratios; 31000 split by them gives 6200, 12400 and 12400.
        scale.set(1210, "0.2~0.4~0.4~0~0~0~0");
        scale.attach(ADDRESS, "BV-Scale", true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("address", ADDRESS).commit();
        BriteVioDevice device = new BriteVioDevice(RuntimeEnvironment.getApplication(), null);
        device.connect(ADDRESS);
        // Connection is asynchronous; screens opened before it is up would not see a linked
        // device.
        await(device::isConnected);
        Application.getInstance().setBriteVio(device);
        Application.getInstance().setLoggedIn(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // setUp always registered a device, so no null check is needed here.
        Application.getInstance().getBriteVio().stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    <T extends Activity> T open(Class<T> type) {
        // No device-list step here, since setUp has already linked and logged in.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps a tab and opens the screen it started, as the system would. */
    <T extends Activity> T follow(Activity from, int tab, Class<T> type) {
        from.findViewById(tab).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails early if the tap started a different screen than the one expected.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the started intent keeps the extras the tab put on it.
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        opened.add(c);
        return c.get();
    }

    void await(BooleanSupplier done) {
        // Longer deadline than the vehicle tests; on timeout the message lists every frame the
        // scale received.
        long end = System.currentTimeMillis() + 25000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out; the scale got " + scale.received());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void awaitText(Activity a, int id, String text) { await(() -> text.equals(text(a, id))); }

    void awaitToast(Activity a, int id) { await(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Searches from the decor view, so any view in the window is found.
     */
    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /**
     * Throws ClassCastException if id names a view that is not a TextView.
     */
    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Taps a weight row, types the value into the input dialog and confirms it. */
    void enterWeight(Activity a, int row, String value) {
        a.findViewById(row).performClick();
        // Takes the newest dialog, which is the input dialog the row tap opened.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.etValue)).setText(value);
        confirm();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main thread before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog d) { return shadowOf(d).getMessage().toString(); }

    /**
     * Pieces are trimmed, so padded values parse; "5200~4500~4300~0~0~0~0" gives seven ints.
     */
    int[] held(int code) { return Arrays.stream(scale.value(code).split("~")).mapToInt(s -> Integer.parseInt(s.trim())).toArray(); }

    @Test
    public void emptyWeightSavedIsWhatTheScaleHoldsAndTheScreensReadBack() {
        EmptyWeightActivity empty = open(EmptyWeightActivity.class);
        awaitText(empty, R.id.tvWeightSum, "13,800");
        await(() -> ((ViewGroup) empty.findViewById(R.id.llSensor1)).getChildCount() == 6);  // channels 1-6, their ADC
        enterWeight(empty, R.id.llAxle2, "4500");
        // 13,800 minus axle 2's 4,300 plus the typed 4,500 gives 14,000.
        assertEquals("14,000", text(empty, R.id.tvWeightSum));

        empty.findViewById(R.id.btSave).performClick();
        // Save first opens a confirmation dialog, which is accepted here.
        confirm();
        awaitToast(empty, R.string.empty_weight_save_ok);
        assertArrayEquals(new int[]{5200, 4500, 4300, 0, 0, 0, 0}, held(1201));
        assertEquals(held(107)[0], held(1204)[0]);            // the live ADC became the empty ADC
        assertEquals(1, held(1215)[0]);                        // CalState empty
        assertEquals("2~0~2", scale.value(1217));              // and it went into the history

        Activity full = follow(empty, R.id.btFullWeight, FullWeightActivity.class);
        // The full total is unchanged, since saving the empty weight left 1209 alone.
        awaitText(full, R.id.tvWeightSum, "30,000");
        Activity again = follow(full, R.id.btEmptyWeight, EmptyWeightActivity.class);
        // Coming back shows the axle 2 value that was saved, read from the scale again.
        awaitText(again, R.id.tvWeight2, "4,500");
    }

    @Test
    public void fullWeightSplitsANewTotalByTheStoredRatiosAndSavesIt() {
        FullWeightActivity full = open(FullWeightActivity.class);
        assertEquals(full.getString(R.string.menu_location_full_weight), text(full, R.id.tvTitle));
        awaitText(full, R.id.tvWeightSum, "30,000");
        enterWeight(full, R.id.llAxleSum, "31000");
        // Axle 2 gets 31000 × 0.4 = 12,400 from the stored full ratios.
        assertEquals("12,400", text(full, R.id.tvWeight2));

        full.findViewById(R.id.btSave).performClick();
        confirm();
        awaitToast(full, R.string.full_weight_save_ok);
        assertArrayEquals(new int[]{6200, 12400, 12400, 0, 0, 0, 0}, held(1209));
        // Saving the full weight sets the cal state to 3, where the empty save set it to 1.
        assertEquals(3, held(1215)[0]);
    }

    @Test
    public void axleWeightPastTheLimitIsRefused() {
        EmptyWeightActivity empty = open(EmptyWeightActivity.class);
        awaitText(empty, R.id.tvWeightSum, "13,800");
        enterWeight(empty, R.id.llAxle1, "40000");
        // The refusal message fills in the limit for "{1}", formatted as 39,999.
        assertEquals(empty.getString(R.string.invalid_weight).replace("{1}", "39,999"),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        // The refused value is not applied; axle 1 keeps 5,200.
        assertEquals("5,200", text(empty, R.id.tvWeight1));
    }

    @Test
    public void saveTheScaleDoesNotConfirmOffersARetry() {
        EmptyWeightActivity empty = open(EmptyWeightActivity.class);
        awaitText(empty, R.id.tvWeightSum, "13,800");
        // With the scale silent, no confirmation comes back, so the save fails and the retry
        // prompt appears.
        scale.setSilent(true);
        empty.findViewById(R.id.btSave).performClick();
        confirm();
        String retry = empty.getString(R.string.empty_weight_save_fail_confirm_retry);
        await(() -> retry.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
    }

    /** Opens Calibration on the first three-axle car, then steps axle 1 up once and axle 2 down by a long press. */
    CalibrationActivity stepCalibration() {
        // Set before opening, so the screen reads car 0 as the selected car.
        scale.set(1801, "{\"selectedCar\":0}");
        CalibrationActivity calibration = open(CalibrationActivity.class);
        // the first three-axle car: its image is shown and kept for the next visit
        await(() -> PreferenceManager.getDefaultSharedPreferences(calibration).getInt("selectedCarRes", -1)
                == R.drawable.carx3xe02x111x111x111);
        calibration.findViewById(R.id.ivPlus1).performClick();
        calibration.findViewById(R.id.ivMinus2).performLongClick();
        return calibration;
    }

    @Test
    public void calibrationSaveChangesTheFullWeightsTheScaleHolds() {
        CalibrationActivity calibration = stepCalibration();
        // Axle 1 went up by 100 and axle 2 down by 900, a net -800 shown as -0.8.
        assertEquals("-0.8", text(calibration, R.id.tvTotalWeight));

        calibration.findViewById(R.id.btSave).performClick();
        confirm();
        awaitToast(calibration, R.string.calibration_save_ok);
        // 6000 + 100 = 6100 and 12000 − 900 = 11100; axle 3 is unchanged.
        assertArrayEquals(new int[]{6100, 11100, 12000, 0, 0, 0, 0}, held(1209));
    }

    @Test
    public void calibrationStepsWorkWithADecimalComma() {
        Locale locale = Locale.getDefault();
        // A decimal-comma locale, so the same steps show -0,8.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("-0,8", text(stepCalibration(), R.id.tvTotalWeight));
        } finally {
            // The default locale is restored in finally so later tests format as before.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void bluetoothTurnedOnFromThePromptReconnects() {
        BriteVioDevice device = Application.getInstance().getBriteVio();
        // The scale drops the link first, so the screen opens without a connection.
        scale.dropLink();
        await(() -> !device.isConnected());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<CalibrationActivity> c = Robolectric.buildActivity(CalibrationActivity.class).setup();
        opened.add(c);
        // Accepts the prompt the screen shows while Bluetooth is off; that accept is what starts
        // the enable request.
        confirm();
        ShadowActivity.IntentForResult enable = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        // The adapter is enabled before the result arrives, as it would be after the system
        // dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Pause, result, resume mimic the screen coming back from the system's enable dialog.
        c.pause();
        shadowOf(c.get()).receiveResult(enable.intent, Activity.RESULT_OK, null);
        c.resume();
        await(device::isConnected);
        // linked again, the screen logs in a second later and reads the scale again
        int axleTotal = Command.FlashCarSelectAxleTotalAmount.getValue();
        // A frame for the axle-total command shows the screen is reading the scale again.
        await(() -> scale.received().stream().anyMatch(f -> f.code() == axleTotal));
    }

    @Test
    public void restoreFromHistoryPutsTheEntryBackAndReloads() {
        RecoveryWeightSettingsActivity recovery = open(RecoveryWeightSettingsActivity.class);
        await(() -> recovery.historyList.size() == 3 && recovery.weightList.size() == 2);   // newest of each picked
        ((ListView) recovery.findViewById(R.id.lvHistory)).performItemClick(null, 2, 2);     // the older full entry
        // Removes the pick at position 0, the empty one, through its row's action button.
        recovery.weightAdapter.getView(0, null, null).findViewById(R.id.btAction).performClick(); // drop the empty pick
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, recovery.getFirstWeightId());
        View row = recovery.historyAdapter.getView(2, null, null);
        // The row shows the total with two decimals and the axle count, joined here by a space.
        assertEquals("29.60 3", text(row, R.id.tvTotalWeight) + " " + text(row, R.id.tvAxle));  // total, axle count

        recovery.findViewById(R.id.btSave).performClick();
        confirm();
        awaitToast(recovery, R.string.recovery_weight_settings_succeeded);
        // The restored entry's three axle weights.
        assertArrayEquals(new int[]{6750, 11400, 11450}, held(1209));
        // The restore itself is added to the history as a new entry.
        await(() -> recovery.historyList.size() == 4);                                        // the restore is now entry 1
    }
}
