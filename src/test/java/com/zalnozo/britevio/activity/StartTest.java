/*
 * Runs the launch path and the screens that link the scale the way Android runs them, under
 * ActivityHost, which keeps a stack of opened screens and records the system screens they request.
 * setUp clears the static connection, attaches the simulated scale and grants the location and
 * Bluetooth permissions. Each test then starts an intent and uses top() to wait until a given
 * screen is in front. tearDown closes any leftover Dexter screen, takes each opened screen off the
 * EventBus, resets the static user type, and stops the device and Koin, so tests do not leak into
 * each other.
 */
package com.zalnozo.britevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.karumi.dexter.DexterActivity;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import config.AppState;
import de.greenrobot.event.EventBus;
import device.BriteVioDevice;
import kr.co.judico.britevio.R;
import scale.SimulatedScale;
import start.ActivityHost;

/** The start path and the device link screens, each run as Android runs them (start.ActivityHost). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * All four are granted in setUp; one test denies BLUETOOTH_CONNECT again to reach the
     * permission screen.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};

    Application app;
    /**
     * Kept in opening order: tests index it and count the MainActivity entries in it.
     */
    final List<Activity> opened = new ArrayList<>();
    final ActivityHost host = new ActivityHost().onOpen(opened::add);

    @Before
    public void setUp() throws Exception {
        // the transport is static and would outlive earlier tests: start as a fresh process does, with none
        BriteVioDevice.connection = null;
        app = (Application) RuntimeEnvironment.getApplication();
        SimulatedScale.load().attach(ADDRESS, "BV-Scale", true);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() {
        // Dexter serves one request at a time, across tests too
        host.close(DexterActivity.class);
        host.leave();
        // the next test is a new process: no screen of this one stays on the bus (DataActivity is never destroyed)
        for (Activity a : opened) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        // The user type is static, so a driver set by one test would otherwise remain for the
        // next.
        AppState.userType = AppState.DEFAULT_USER_TYPE;
        // Stops whichever device the test left on the application.
        if (app.getBriteVio() != null) app.getBriteVio().stop();
        shadowOf(Looper.getMainLooper()).idle();
        BriteVioDevice.connection = null;
        GlobalContext.INSTANCE.stopKoin();
    }

    <T extends Activity> T top(Class<T> type) {
        // Polls up to 15000 ms until the top screen has the type; the message names the type that
        // never came.
        assertTrue("no " + type.getSimpleName() + " on top", host.runUntil(() -> type.isInstance(host.top()), 15000));
        return type.cast(host.top());
    }

    /**
     * Depth-first search for the first EditText under a view, or null if there is none; used to
     * find a dialog's input field without knowing its id.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void launcherEndsOnDataWithTheDeviceOnTheApplication() {
        // Starts like a tap on the launcher icon.
        host.start(ActivityHost.launcherIntent());
        top(SplashActivity.class);
        // the splash closes on its own after 5 s (a tap would close it too, but leave its timer running)
        DataActivity data = top(DataActivity.class);
        assertNotNull(app.getBriteVio());
        assertSame(app.getBriteVio(), data.device);
        // Only the data screen remains on the stack, because the screens before it finished.
        assertEquals(1, host.stack.size());
        // The first system screen requested asks to ignore battery optimisations.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, host.systemScreens.get(0).getAction());
    }

    @Test
    public void nfcTagGivesDataItsAddressAndAdmin() {
        // Two text records, in order: the user first, then the address.
        Intent tag = ActivityHost.launcherIntent().setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(
                        NdefRecord.createTextRecord("en", "admin"), NdefRecord.createTextRecord("en", ADDRESS))});
        host.start(tag);
        DataActivity data = top(DataActivity.class);
        assertEquals(ADDRESS, data.getIntent().getStringExtra("address"));
        assertEquals("admin", data.getIntent().getStringExtra("user"));
        // The admin record also sets the application's admin state.
        assertTrue(app.isAdmin());
    }

    @Test
    public void deniedPermissionShowsPermissionActivityUntilAllAreGranted() {
        // Only BLUETOOTH_CONNECT is missing, so Dexter asks for that one alone, as checked below.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        host.start(ActivityHost.launcherIntent());
        DexterActivity dexter = top(DexterActivity.class);
        // Dexter's screen sits directly above the PermissionActivity that asked.
        assertTrue(host.stack.get(host.stack.size() - 2).get() instanceof PermissionActivity);

        // the system dialog: the user denies
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT), Arrays.asList(asked));
        // Stands in for the system dialog by handing Dexter a denial under the request code it
        // used.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        PermissionActivity permission = top(PermissionActivity.class);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.permission_location)));
        // After the denial, the last system screen requested is the app's details page in
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                host.systemScreens.get(host.systemScreens.size() - 1).getAction());

        // granted in the settings page, then "Allow" again: Main starts over
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        permission.findViewById(R.id.bt_check_permission).performClick();
        assertTrue(host.runUntil(() -> permission.isDestroyed(), 5000));
        // Main has been opened twice, once at launch and once when the check is retried.
        assertEquals(2, opened.stream().filter(MainActivity.class::isInstance).count());
    }

    @Test
    public void pickedDeviceComesBackFromDeviceListConnectsAndTheDriverLogsIn() {
        AppState.userType = UserType.DRIVER;
        // A fresh, unlinked device, so the menu screen finds no link.
        app.setBriteVio(new BriteVioDevice(app, null));
        // a menu screen with no device saved asks for one (BaseMenuActivity.connectNetworkModule)
        EmptyWeightActivity screen = host.start(new Intent(app, EmptyWeightActivity.class));
        DeviceListActivity list = top(DeviceListActivity.class);
        ListView paired = list.findViewById(R.id.paired_devices);
        // Row 0 is the paired scale, shown as name, newline, address.
        View row = paired.getAdapter().getView(0, null, paired);
        assertEquals("BV-Scale\n" + ADDRESS, ((TextView) row).getText().toString());
        paired.performItemClick(row, 0, 0);

        // connected; a driver with no saved serial is asked for one
        String title = app.getString(R.string.not_registered_device_title);
        // Waits up to 8 s for the dialog titled not_registered_device_title, which shows only
        // after the link is up.
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 8000));
        // The device list has closed and the menu screen is back in front.
        assertSame(screen, host.top());
        assertEquals(ADDRESS, screen.preferences.getString("address", null));
        assertEquals(app.getString(R.string.menu_disconnect), ((TextView) screen.findViewById(R.id.tvConnect)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Typed in lower case; the serial is saved upper-cased, "bv23a0457" becoming "BV23A0457".
        editText(dialog.getWindow().getDecorView()).setText("bv23a0457");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Pressing OK logs the driver in once the serial is accepted.
        assertTrue(host.runUntil(app::isLoggedIn, 5000));
        assertEquals(Arrays.asList("BV23A0457"), screen.getSerials());
    }

    @Test
    public void deviceListScansForTheAddressItIsGivenAndCancelReturnsNothing() {
        // A second device, at an address that differs from the scale's, named through its shadow.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("BV-Other");
        // A plain activity that only receives the list's result.
        Activity caller = host.start(new Intent(app, Activity.class));
        // The address asked for goes in as an extra; request code 1.
        caller.startActivityForResult(new Intent(app, DeviceListActivity.class).putExtra("address", other.getAddress()), 1);
        DeviceListActivity list = top(DeviceListActivity.class);
        // not among the paired devices: the list scans, and the Bluetooth stack reports what it finds
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The list returns as soon as a found device has the address it was given.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        assertTrue(host.runUntil(() -> host.top() == caller, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(other.getAddress(), shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("BV-Other", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME));

        // The second launch passes no address.
        caller.startActivityForResult(new Intent(app, DeviceListActivity.class), 1);
        DeviceListActivity cancelled = top(DeviceListActivity.class);
        // menuItemId is the list's cancel item.
        shadowOf(cancelled).clickMenuItem(cancelled.menuItemId);
        assertTrue(host.runUntil(() -> host.top() == caller, 5000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // A cancelled list returns no data intent.
        assertEquals(null, shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void serialListKeepsItsNewestSix() {
        AdminMenuActivity menu = host.start(new Intent(app, AdminMenuActivity.class));
        // Saves BV01 to BV07; Locale.ROOT keeps the two-digit padding the same under any default
        // locale.
        for (int i = 1; i <= 7; i++) menu.saveSerial(String.format(Locale.ROOT, "BV%02d", i));
        // The seventh save drops the oldest, BV01, and the other six stay in saving order.
        assertEquals(Arrays.asList("BV02", "BV03", "BV04", "BV05", "BV06", "BV07"), menu.getSerials());
    }

    @Test
    public void menuHidesSettingsAndAdminForADriver() {
        AppState.userType = UserType.DRIVER;
        MenuActivity menu = host.start(new Intent(app, MenuActivity.class));
        assertEquals(View.GONE, menu.findViewById(R.id.btSettings).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btAdmin).getVisibility());
        // Opens the empty-weight screen, and the menu closes itself.
        menu.findViewById(R.id.btEmptyFullWeight).performClick();
        assertTrue(host.runUntil(menu::isDestroyed, 5000));
        // opened.get(0) is the menu, so get(1) is the screen it opened.
        assertTrue(opened.get(1) instanceof EmptyWeightActivity);
    }

    @Test
    public void urgentStoreUpdateStartsTheImmediateFlow() {
        MainActivity main = host.start(ActivityHost.launcherIntent());
        // The fake reports an update with version code 123 for the immediate type, at priority 4.
        FakeAppUpdateManager store = new FakeAppUpdateManager(app);
        store.setUpdateAvailable(123, AppUpdateType.IMMEDIATE);
        store.setUpdatePriority(4);
        // Replaces the screen's manager so its flow requests go to the fake.
        main.appUpdateManager = store;
        // Hands the fake's info to the same handler the screen uses on success.
        store.getAppUpdateInfo().addOnSuccessListener(main::handleUpdateInfo);
        // One host step lets the success listener run.
        host.step();
        // At priority 4, the screen starts the immediate flow.
        assertTrue(store.isImmediateFlowVisible());
    }

    @Test
    public void adminActivityOpensDataForwardingUser() {
        host.start(new Intent(app, AdminActivity.class).putExtra("user", "admin"));
        // AdminActivity creates the device on the application before it forwards.
        assertNotNull(app.getBriteVio());
        DataActivity data = top(DataActivity.class);
        assertEquals("admin", data.getIntent().getStringExtra("user"));
        // AdminActivity finished after opening the data screen, so no entry on the stack holds it.
        assertFalse(host.stack.stream().anyMatch(c -> c.get() instanceof AdminActivity));
    }
}
