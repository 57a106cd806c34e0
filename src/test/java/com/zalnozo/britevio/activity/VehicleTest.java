/*
 * Robolectric tests that drive the axle, car, sensor-channel and channel-number screens against a
 * SimulatedScale and check both what the screens show and which frames the app sent. setUp clears
 * the static transport, loads and attaches the scale and stores a "serials" preference before any
 * screen opens. open() then links a screen by answering its DeviceListActivity request with the
 * scale's address. await() polls a condition while running the main looper, and written() reads
 * back the last values written under a code. tearDown closes every screen in the order opened,
 * takes the data screen off the EventBus, stops the device and stops Koin.
 */
package com.zalnozo.britevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnozo.britevio.global.Application;

import de.greenrobot.event.EventBus;

import device.BriteVioDevice;

import kr.co.judico.britevio.R;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import scale.SimulatedScale;
import scale.SimulatedScale.Frame;

/** The vehicle set-up screens (axles, car type, sensor channels) against the simulated scale. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
    /**
     * Passed to attach() and returned by the faked device list, so the address the app links to is
     * the one the simulated scale answers on.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * A fresh scale is loaded in setUp for each test, so frames received never carry over between
     * tests.
     */
    SimulatedScale scale;
    /**
     * Every controller a test builds goes here, so tearDown can take each one through pause, stop
     * and destroy.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Only the car test sets this; tearDown unregisters the screen from the bus instead of
     * destroying it.
     */
    Activity dataScreen;

    @Before
    public void setUp() throws Exception {
        // the transport is static and would outlive earlier tests: start as a fresh process does, with none
        BriteVioDevice.connection = null;
        scale = SimulatedScale.load();
        scale.attach(ADDRESS, "BV-Scale", true);
        // commit() writes synchronously, so the value is already stored when the first screen
        // reads preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serials", "BV23A0457").commit();
    }

    @After
    public void tearDown() {
        // Pause before stop before destroy mirrors the lifecycle order that the activities'
        // callbacks expect.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // DataActivity.onDestroy ends the JVM: take it off the bus instead
        if (dataScreen != null) EventBus.getDefault().unregister(dataScreen);
        // Null when no screen linked a device during the test, so this is checked before stopping
        // it.
        if (Application.getInstance().getBriteVio() != null) Application.getInstance().getBriteVio().stop();
        // Clears the global Koin context so the next test's application can start Koin again
        // without finding it already running.
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Opens a screen with no scale linked yet: it asks for one on DeviceListActivity, where the scale is picked. */
    <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, post-create, resume and visible, which is when an unlinked
        // screen asks for the device list.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        ShadowActivity.IntentForResult deviceList;
        // Skips any other activities the screen started for a result; if it never asks for the
        // list, the loop reaches a null request and the test fails with an exception.
        do deviceList = shadowOf(c.get()).getNextStartedActivityForResult();
        while (!DeviceListActivity.class.getName().equals(deviceList.intent.getComponent().getClassName()));
        // Answers as the list would after a pick, giving the address and name, so the screen links
        // to the attached scale.
        shadowOf(c.get()).receiveResult(deviceList.intent, Activity.RESULT_OK, new Intent()
                .putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS).putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "BV-Scale"));
        return c.get();
    }

    static void await(String what, BooleanSupplier done) {
        // Ten-second deadline; the condition is tested before each idle, so one that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Runs tasks queued on the main thread, so replies from the scale can reach the views
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // The short sleep lets work off the main thread move forward between checks.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Hands a drag of {@code source} to the drag listener the screen set on {@code target}. */
    static void drag(View target, int action, View source) {
        // DragEvent has no public constructor, so one is built by reflection and its action and
        // local state are set field by field.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", source);
        // The listener is read from the view's internal listener info; if the screen set none on
        // target, this is null and onDrag throws.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
        listener.onDrag(target, event);
    }

    /** The numbers the app last wrote to {@code code} on the scale (null when it wrote none). */
    int[] written(int code) {
        String data = null;
        // Frames with action 2 count as writes here; a later matching frame replaces an earlier
        // one, so the last write wins.
        for (Frame f : scale.received()) if (f.action() == 2 && f.code() == code) data = f.data();
        // Splits on "~", e.g. "1~2~3" gives {1, 2, 3}; a non-numeric piece throws
        // NumberFormatException.
        return data == null ? null : Arrays.stream(data.split("~")).mapToInt(Integer::parseInt).toArray();
    }

    /** The drawables shown by the image views under {@code v}. */
    static List<Integer> images(View v) {
        List<Integer> ids = new ArrayList<>();
        // Depth-first: a view's own drawable is listed before those of its children, so the order
        // follows the layout.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            ids.add(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
        }
        // The instanceof test in the loop condition makes leaf views end the recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) ids.addAll(images(((ViewGroup) v).getChildAt(i)));
        return ids;
    }

    /**
     * Only direct children are read, not TextViews nested deeper, in child order.
     */
    static List<String> texts(ViewGroup g) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof TextView) texts.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void axlesAddedAreWhatTheScaleHoldsAndShowsOnTheNextRead() {
        AxleSettingsActivity a = open(AxleSettingsActivity.class);
        // The two axles the simulated scale starts with, as shown in the grid.
        List<Integer> steerAndTandem = Arrays.asList(R.drawable.ic_single_spring_big, R.drawable.ic_tandem_big);
        await("the scale's axles", () -> images(a.axleGrid).equals(steerAndTandem));

        View frame = a.findViewById(R.id.rlCarFrame), air = a.findViewById(R.id.ivSensor4);
        // ENTERED comes before DROP because the screen's listener reacts to the drop after the
        // drag has entered the frame.
        drag(frame, DragEvent.ACTION_DRAG_ENTERED, air);
        drag(frame, DragEvent.ACTION_DROP, air);
        a.findViewById(R.id.btSave).performClick();
        await("saved", () -> a.getString(R.string.axle_settings_ok).equals(ShadowToast.getTextOfLatestToast()));
        // a tandem counts as two axles and takes two slots
        assertArrayEquals(new int[]{4}, written(1101));
        // Ten slots, with unused ones set to -1; four entries follow from one steer axle, two for
        // the tandem and one for the added air axle.
        assertArrayEquals(new int[]{1111, 1121, 1122, 1211, -1, -1, -1, -1, -1, -1}, written(1102));
        // Slot positions 1 to 4 for the same four entries; the rest are -1.
        assertArrayEquals(new int[]{1, 2, 3, 4, -1, -1, -1, -1, -1, -1}, written(1103));
        List<Integer> functions = new ArrayList<>();
        for (Frame f : scale.received()) if (f.action() == 3) functions.add(f.code());
        // Action-3 frames in the order they were sent.
        assertEquals(Arrays.asList(117, 107, 102, 104), functions);

        a.findViewById(R.id.btCancel).performClick();
        // Cancel empties the grid at once, before the screen reads the scale again.
        assertEquals(List.of(), images(a.axleGrid));
        // The read-back now ends with the air axle that was saved.
        await("the axles read back", () -> images(a.axleGrid).equals(Arrays.asList(R.drawable.ic_single_spring_big,
                R.drawable.ic_tandem_big, R.drawable.ic_air_big)));
    }

    @Test
    public void withNoScaleSavedTheListIsOfferedOnce() {
        ActivityController<AxleSettingsActivity> c = Robolectric.buildActivity(AxleSettingsActivity.class).setup();
        opened.add(c);
        int offered = 0;
        // Two passes: each one cancels every pending request, then pause and resume give the
        // screen a second chance to ask for the list.
        for (int pass = 0; pass < 2; pass++) {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(c.get()).getNextStartedActivityForResult()) != null; ) {
                if (DeviceListActivity.class.getName().equals(r.intent.getComponent().getClassName())) offered++;
                shadowOf(c.get()).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
            }
            c.pause().resume();
        }
        // The list was requested once across both passes, not again on resume.
        assertEquals(1, offered);
    }

    @Test
    public void carPickedReachesTheScaleAndTheDataScreen() {
        // the live weight screen the car settings are opened over
        DataActivity d = Robolectric.buildActivity(DataActivity.class).create().get();
        // Created only, never resumed; kept so tearDown can take it off the bus.
        dataScreen = d;
        CarSettingsActivity c = open(CarSettingsActivity.class);
        // a filter button for all and for each axle count in R.array.car_type
        assertEquals(7, ((ViewGroup) c.findViewById(R.id.llAxleFilter)).getChildCount());
        // The axle code for the scale's axles; the car list is filtered by it.
        await("the cars for the scale's axles", () -> "1000x1000x1000".equals(c.axleCode));
        assertEquals(List.of(R.drawable.carx3xe02x111x111x111), c.axleImageIds);

        c.findViewById(R.id.btSave).performClick();
        await("the car on the data screen", () -> images(d.findViewById(R.id.ivTruck)).equals(List.of(R.drawable.carx3xe02x111x111x111)));
        // %-100s pads the JSON with spaces to 100 characters, the form the frame must match
        // exactly.
        assertTrue(scale.received().contains(new Frame(2, 1801, String.format("%-100s", "{\"selectedCar\":0}"))));
        assertEquals(R.drawable.carx3xe02x111x111x111, PreferenceManager.getDefaultSharedPreferences(c).getInt("selectedCarRes", 0));
    }

    @Test
    public void channelSetOnSensorSettingsIsWrittenToTheScale() {
        SensorSettingsActivity s = open(SensorSettingsActivity.class);
        // Waits until the last trailer channel and its name have been read, a sign that the
        // screen's reads are done.
        await("channels and names", () -> s.trailerChannel6 != null && s.trailerChannel6.name != null);

        // a 4-channel load cell dropped on the load area
        drag(s.findViewById(R.id.ivLoadArea), DragEvent.ACTION_DROP, s.findViewById(R.id.ivSensor3));
        // The drop starts ChannelSettingsActivity for a result, and its intent carries the
        // settings for that sensor.
        ShadowActivity.IntentForResult request = shadowOf(s).getNextStartedActivityForResult();
        ChannelSettingsActivity ch = Robolectric.buildActivity(ChannelSettingsActivity.class, request.intent).setup().get();
        for (int i = 1; i <= 4; i++) {
            ((EditText) ch.findViewById(ch.getResources().getIdentifier("etCh" + i, "id", ch.getPackageName()))).setText(String.valueOf(6 + i));
        }
        ch.findViewById(R.id.btConfirm).performClick();
        // The channel screen's result is handed back by hand, as the system would do when it
        // finishes.
        shadowOf(s).receiveResult(request.intent, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());

        await("the load cell read back", () -> texts(s.findViewById(R.id.rlCarFrame)).contains("CH7"));
        // The four channel numbers typed in, in field order.
        assertArrayEquals(new int[]{7, 8, 9, 10}, written(1501));
    }

    @Test
    public void aRowReusedForAnAxleStillWithoutChannelsShowsNoLabels() {
        SensorSettingsActivity s = open(SensorSettingsActivity.class);
        await("channels and names", () -> s.trailerChannel6 != null && s.trailerChannel6.name != null);
        // Position 1 is the tandem, whose row shows four channel labels.
        ViewGroup tandemRow = (ViewGroup) s.axleAdapter.getView(1, null, s.axleGrid);
        assertEquals(List.of("CH03", "CH04", "CH05", "CH06"), texts(tandemRow));

        // an axle read again, as on a reload, is listed before its channels arrive
        s.addAxle2(2, 1111);
        s.updateAxleAdapter(s.truckImages);
        // Passing the tandem row as convertView checks that the reused row drops its old labels.
        assertEquals(List.of(), texts((ViewGroup) s.axleAdapter.getView(2, tandemRow, s.axleGrid)));
    }

    @Test
    public void channelSettingsRefusesANumberUsedTwice() {
        // Edit mode with two channels, 1 "Left" and 2 "Right"; channel 2 is then changed to 1.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ChannelSettingsActivity.class).putExtra("mode", "edit")
                .putExtra("length", 2).putExtra("Ch1Value", 1).putExtra("Ch1Name", "Left").putExtra("Ch2Value", 2).putExtra("Ch2Name", "Right");
        ChannelSettingsActivity ch = Robolectric.buildActivity(ChannelSettingsActivity.class, edit).setup().get();
        ((EditText) ch.findViewById(R.id.etCh2)).setText("1");
        ch.findViewById(R.id.btConfirm).performClick();
        assertEquals(ch.getString(R.string.chnnel_aleady_used), ShadowToast.getTextOfLatestToast());
        // After the warning the screen stays open instead of finishing with a result.
        assertFalse(ch.isFinishing());
    }
}
