/*
 * Opens DataActivity the way MainActivity does. The SimulatedScale's address, its name and a
 * driver serial are saved in preferences, and ApiClient is pointed at a local CycleServer. Each
 * test picks a user type and may set scale codes first to reach a particular screen state. It then
 * links a fresh BriteVioDevice, builds the activity, and polls the main looper until weights,
 * prompts, toasts or started intents appear. Teardown pauses the screen instead of destroying it,
 * stops its keep-alive sender and device, unregisters it from EventBus, and resets the static user
 * type and Koin.
 */
package com.zalnozo.britevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.Application;

import app.britevio.util.ApiClient;

import config.AppState;

import cycle.CycleServer;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import scale.SimulatedScale;

/**
 * DataActivity opened as MainActivity opens it, on the simulated scale the app connected to last time (its address
 * saved), with the cycle server stand-in in place of the weighing server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The cycle server is built for this serial, and the print intent must carry it.
     */
    static final String SERIAL = "BV23A0457";

    Application app;
    SimulatedScale scale;
    CycleServer server;
    ActivityController<DataActivity> controller;
    DataActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // what earlier runs left: the scale DeviceListActivity connected to, the serial a driver logged in with
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("address", ADDRESS)
                .putString("deviceName", "BV-Scale").putString("serials", SERIAL).apply();
        scale = SimulatedScale.load();
        // its axles (1111~1121~1122) match one car type only: select that one
        scale.set(1801, "{\"selectedCar\":0}");
        // Each test starts with a CycleServer that knows this serial;
        // refusedCycleHidesTheCycleLine swaps in one built without it.
        useCycleServer(new CycleServer(SERIAL));
    }

    @After
    public void tearDown() {
        if (activity != null) {
            // onDestroy ends the JVM (System.exit): pausing stops the screen's timers and threads instead
            if (app.getCurrentActivity() == activity) {
                activity.printLaunched = false;
                controller.pause();
            }
            // These run even when the screen was no longer current and so was not paused.
            activity.keepAliveSender.terminate();
            activity.device.stop();
            // a timer the screen leaves behind (KeepAliveRunnable's reconnect) then has no device to reconnect
            activity.device = null;
            EventBus.getDefault().unregister(activity);
        }
        server.close();
        // userType is static, so it is put back for the next test.
        AppState.userType = AppState.DEFAULT_USER_TYPE;
        GlobalContext.INSTANCE.stopKoin();
    }

    /** ApiClient keeps the first base URL it is given: this one, not BaseActivity's server.example. */
    void useCycleServer(CycleServer cycleServer) {
        if (server != null) server.close();
        server = cycleServer;
        // Clearing the cached client first is what lets the new URL take effect.
        ApiClient.client = null;
        ApiClient.getClient(server.getUrl());
    }

    /**
     * Opens the screen as MainActivity does: its device linked to the scale first, then extras address (no NFC tag
     * read: null) and, for admins, user.
     */
    void open(UserType userType, boolean admin) {
        AppState.userType = userType;
        app.setUserType(userType);
        scale.attach(ADDRESS, "BV-Scale", true);
        BriteVioDevice device = new BriteVioDevice(app, null);
        app.setBriteVio(device);
        device.connect(ADDRESS);
        // The device is linked before the activity is built, so the screen starts on a connected
        // device.
        await("link", device::isConnected);
        Intent intent = new Intent(app, DataActivity.class).putExtra("address", (String) null);
        if (admin) intent.putExtra("user", "admin");
        controller = Robolectric.buildActivity(DataActivity.class, intent).setup();
        activity = controller.get();
    }

    void await(String what, BooleanSupplier condition) {
        // Allows 30 seconds, idling the main looper each round so that posted work runs, then
        // sleeping 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void awaitWeights() {
        // Weights show in tonnes to one decimal: 8.85 shows as 8.9t, and the total 5.90 + 8.85 +
        // 8.85 = 23.6 shows as 23.6t.
        await("weights", () -> text(R.id.tvWeight3).equals("8.9t") && text(R.id.tvTotalWeight).equals("23.6t"));
    }

    /** The views take only the down event of a tap (neither is clickable). */
    void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    Class<?> started() throws ClassNotFoundException {
        // Takes the next started intent, so each call uses one up; peekNextStartedActivity leaves
        // it in place.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheLiveWeightsOfTheScale() {
        open(UserType.ADMIN, true);
        awaitWeights();
        assertEquals("5.9t", text(R.id.tvWeight1));
        assertEquals("8.9t", text(R.id.tvWeight2));
        assertTrue(visible(R.id.llAxle3));
        assertFalse(visible(R.id.llAxle4));
        assertTrue(text(R.id.tvTime).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The truck image is checked by the drawable resource it was created from.
        assertEquals(R.drawable.carx3xe02x111x111x111,
                shadowOf(((ImageView) activity.findViewById(R.id.ivTruck)).getDrawable()).getCreatedFromResId());
        // only the Rwanda drivers see the payload
        assertFalse(visible(R.id.tvLoadWeight));
    }

    @Test
    public void showsPayloadAxleErrorsAndLiftAxlesOfANewerScale() {
        // These are set before opening so that the screen's first reads already see them; the
        // assertions below are the states they lead to.
        scale.set(1605, "4427");
        scale.set(1304, "0~2~0");
        scale.set(1310, "0~2~3");
        scale.set(1311, "1200");
        open(UserType.DRIVER_FOR_RWANDA, false);
        await("lift axles", () -> visible(R.id.tvAxleUp2) && visible(R.id.tvAxleDown3));
        assertFalse(visible(R.id.tvAxleUp1));
        // The axle's weight field shows the error text instead of a weight.
        assertEquals(activity.getString(R.string.axle_error2), text(R.id.tvWeight2));
        assertEquals("5.9t", text(R.id.tvWeight1));
        assertTrue(visible(R.id.tvPayload));
        assertEquals("9.8t", text(R.id.tvLoadWeight));
        assertEquals("1.2t", text(R.id.tvPayloadZero));
    }

    @Test
    public void disconnectsASilentScaleAndReconnects() {
        open(UserType.ADMIN, true);
        awaitWeights();
        scale.setSilent(true);
        // Silence must lead to a disconnect; the await text puts that at 10 s, well inside the 30
        // s wait.
        await("disconnect after 10 s without an answer", () -> !activity.device.isConnected());
        scale.setSilent(false);
        // Login frames (code 1607) are counted before the reconnect, so a higher count later
        // proves that the screen logged in again.
        int logins = (int) scale.received().stream().filter(f -> f.code() == 1607).count();
        await("reconnect and login", () -> activity.device.isConnected()
                && scale.received().stream().filter(f -> f.code() == 1607).count() > logins);
    }

    @Test
    public void keepAliveSenderKeepsTheLinkWhileAnotherScreenShows() {
        open(UserType.ADMIN, true);
        awaitWeights();
        // Pausing puts the screen in the background, as if another screen were showing.
        controller.pause();
        // Backdating the last activity by 5 s makes the sender due for a keep-alive without a real
        // wait; the keep-alive arrives as an action 1, code 1810 frame.
        activity.keepAliveSender.lastActivityMillis -= 5000;
        await("UserConfig10", () -> scale.received().stream().anyMatch(f -> f.action() == 1 && f.code() == 1810));
    }

    @Test
    public void resetsThePayloadToZero() {
        scale.set(1605, "4427");
        open(UserType.ADMIN, true);
        await("zero payload", () -> visible(R.id.rlPayloadZero));
        activity.findViewById(R.id.rlPayloadZero).performClick();
        // The confirmation must be accepted before the zero command goes out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("result", () -> activity.getString(R.string.setup_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The zero command reaches the scale as an action 3, code 127 frame.
        assertTrue(scale.received().stream().anyMatch(f -> f.action() == 3 && f.code() == 127));
    }

    /**
     * Shared by the four prompt tests: each one clears a scale setting before calling it, then
     * expects a dialog with the given message whose positive button starts the given screen.
     */
    void assertPrompt(int message, Class<?> screen) throws Exception {
        open(UserType.ADMIN, true);
        await("prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled once so that the click's effects run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen, started());
    }

    @Test
    public void promptsForTheCarWhenTheScaleHasNone() throws Exception {
        // An empty JSON object leaves selectedCar unset, unlike the {"selectedCar":0} that setUp
        // stores.
        scale.set(1801, "{}");
        assertPrompt(R.string.car_settings_notice, CarSettingsActivity.class);
    }

    @Test
    public void promptsForAxlesWhenTheScaleHasNone() throws Exception {
        scale.set(1101, "0");
        assertPrompt(R.string.set_axle, AxleSettingsActivity.class);
    }

    @Test
    public void promptsForTheEmptyWeightWhenTheScaleHasNone() throws Exception {
        scale.set(1201, "0~0~0");
        assertPrompt(R.string.set_empty_weight, EmptyWeightActivity.class);
    }

    @Test
    public void promptsForTheFullWeightWhenTheScaleHasNone() throws Exception {
        scale.set(1209, "0~0~0");
        assertPrompt(R.string.set_full_weight, FullWeightActivity.class);
    }

    @Test
    public void menuOpensTheMenuForAdmins() throws Exception {
        open(UserType.ADMIN, true);
        await("menu button", () -> visible(R.id.btMenu));
        activity.findViewById(R.id.btMenu).performClick();
        // The intent is peeked first so its extras can still be read after started() uses it up.
        Intent menu = shadowOf(activity).peekNextStartedActivity();
        assertEquals(MenuActivity.class, started());
        assertEquals("admin", menu.getStringExtra("user"));
    }

    @Test
    public void menuOpensTheEmptyWeightForEmptyFullDrivers() throws Exception {
        open(UserType.DRIVER_WITH_EMPTYFULL, false);
        await("menu button", () -> visible(R.id.btMenu));
        activity.findViewById(R.id.btMenu).performClick();
        assertEquals(EmptyWeightActivity.class, started());
    }

    @Test
    public void contextMenuOpensWeightInputAndSettings() throws Exception {
        open(UserType.ADMIN, true);
        // The menu is built directly and handed to onCreateContextMenu with the truck image as its
        // view; item 1 opens weight input and item 2 opens axle settings.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.findViewById(R.id.ivTruck), null);
        assertEquals(activity.getString(R.string.menu_weight_input), menu.findItem(1).getTitle().toString());
        activity.onContextItemSelected(menu.findItem(1));
        assertEquals(EmptyWeightActivity.class, started());
        activity.onContextItemSelected(menu.findItem(2));
        assertEquals(AxleSettingsActivity.class, started());
    }

    @Test
    public void backTwiceWithinFiveSecondsExits() {
        open(UserType.ADMIN, true);
        awaitWeights();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.press_once_more_to_fihish), ShadowToast.getTextOfLatestToast());
        // The first back press only warns, and the screen is not finishing yet.
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        await("finish", activity::isFinishing);
        // Exiting also drops the link to the scale.
        assertFalse(activity.device.isConnected());
    }

    @Test
    public void printHandsTheWeightsToThePrintApp() {
        // The print app is registered with the package manager as a launcher activity so that the
        // screen can find it.
        ComponentName printer = new ComponentName("com.udnsk.britevio.print", "com.udnsk.britevio.print.PrintActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(printer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(printer, launcher);
        open(UserType.ADMIN, true);
        awaitWeights();
        // Print sends the empty weights too, so the test waits until all three are loaded.
        await("empty weights", () -> app.getWeight().getEmptyWeights().length == 3);
        activity.findViewById(R.id.btPrint).performClick();
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(printer, print.getComponent());
        assertEquals(SERIAL, print.getStringExtra("serial"));
        assertEquals(23.6, print.getDoubleExtra("totalWeight", 0), 1e-9);
        // Weights go out as comma-joined tonnes with two decimals; 5.90 + 8.85 + 8.85 = 23.6,
        // which matches totalWeight.
        assertEquals("5.90,8.85,8.85", print.getStringExtra("weights"));
        assertEquals("5.20,4.30,4.30", print.getStringExtra("emptyWeights"));
    }

    @Test
    public void printWithoutThePrintAppSaysItIsNotInstalled() {
        open(UserType.ADMIN, true);
        activity.findViewById(R.id.btPrint).performClick();
        assertEquals(activity.getString(R.string.print_app_not_installed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without the print app nothing is started; only the dialog is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cycleShowsWhatTheServerCountedForTheSerial() {
        open(UserType.DRIVER_FOR_RWANDA, false);
        await("cycle", () -> text(R.id.tvCycleValue).equals("1"));
        assertTrue(visible(R.id.tvCycle));
    }

    @Test
    public void refusedCycleHidesTheCycleLine() throws Exception {
        // This CycleServer is built without a serial, and the test expects the cycle request to be
        // refused.
        useCycleServer(new CycleServer());
        open(UserType.DRIVER_FOR_RWANDA, false);
        // The cycle line starts out visible and is hidden only once the refusal arrives.
        assertTrue(visible(R.id.tvCycle));
        await("cycle hidden", () -> !visible(R.id.tvCycle));
        assertEquals("", text(R.id.tvCycleValue));
    }

    @Test
    public void sixTapsOnTheTruckOpenTheSensorValuesForDrivers() throws Exception {
        open(UserType.DRIVER, false);
        await("connection", () -> activity.device.isConnected());
        // Five taps are not enough; the sixth opens SensorValueActivity with the boolean extra as
        // set to true.
        tap(R.id.ivTruck, 5);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        tap(R.id.ivTruck, 1);
        assertTrue(shadowOf(activity).peekNextStartedActivity().getBooleanExtra("as", false));
        assertEquals(SensorValueActivity.class, started());
    }

    @Test
    public void tenTapsOnTheVersionShowTheDebugPanelAndBackHidesIt() {
        open(UserType.ADMIN, true);
        tap(R.id.llVersion, 10);
        assertTrue(visible(R.id.llDebug));
        // Ten taps show both the debug panel and a dialog; back closes the dialog without
        // finishing the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
