/*
 * Drives the admin screens through ActivityHost against a SimulatedScale attached at a fixed
 * address. Before each test the app's shared BriteVioDevice is connected to the scale and marked
 * logged in. Tests click buttons and answer the latest AlertDialog. They then wait on the host
 * until a toast, a log line or a view shows the outcome, and check what the scale now holds or has
 * received. Teardown unwinds the host's screen stack, stops both the local device and whatever
 * device the app holds, and stops Koin.
 */
package com.zalnozo.britevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.zalnozo.britevio.domain.AppInfo;
import com.zalnozo.britevio.domain.CarSettings;
import com.zalnozo.britevio.global.Application;

import de.greenrobot.event.EventBus;
import device.BriteVioDevice;
import httpserver.LoopbackHttpServer;
import kr.co.judico.britevio.R;
import scale.SimulatedScale;
import start.ActivityHost;

/** AdminMenu, BackupRestore and Update against the simulated scale and a loopback server, run by start.ActivityHost. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * The scale is attached and the device connects at this address, which is also saved in
     * preferences under address.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    Application app;
    SimulatedScale scale;
    BriteVioDevice device;
    /**
     * host owns the screens a test starts; tearDown empties its stack from the top.
     */
    final ActivityHost host = new ActivityHost();

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        scale = SimulatedScale.load();
        scale.attach(ADDRESS, "BV-Scale", true);
        // the admin screens are reached with the shared device already linked and logged in (by the data screen)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("address", ADDRESS).commit();
        device = new BriteVioDevice(app, null);
        app.setBriteVio(device);
        // The connect call does not wait for the link, so await polls isConnected through the
        // host.
        device.connect(ADDRESS);
        await("link", device::isConnected);
        app.setLoggedIn(true);
    }

    @After
    public void tearDown() {
        while (!host.stack.isEmpty()) host.stack.remove(host.stack.size() - 1).pause().stop().destroy();
        device.stop();
        // The app's current device is stopped too, which covers the case where it is no longer the
        // one made in setUp.
        if (app.getBriteVio() != null) app.getBriteVio().stop();
        // Koin's global context is stopped so the next test's application can start it again.
        GlobalContext.INSTANCE.stopKoin();
    }

    void await(String what, BooleanSupplier condition) {
        // A condition not met within the host's limit fails the test, naming what was awaited.
        if (!host.runUntil(condition, 8000)) fail("no " + what);
    }

    /** Presses the button of the open dialog, after typing {@code value} into its field if given. */
    void answer(String value, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is expected to hold its EditText as the first child.
        if (value != null) ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(value);
        dialog.getButton(button).performClick();
        host.step();
    }

    static String log(AdminMenuActivity menu) {
        return ((EditText) menu.findViewById(R.id.etLog)).getText().toString();
    }

    static int[] ints(String items) {
        // Scale list values are separated by ~, with spaces tolerated: "1~2 ~ 3" gives {1, 2, 3}.
        return Arrays.stream(items.split("~")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    @Test
    public void serialSetOnAdminMenuIsWhatTheScaleHoldsAndReadsBack() {
        AdminMenuActivity menu = host.start(new Intent(app, AdminMenuActivity.class));
        menu.findViewById(R.id.btSetSerialNumber).performClick();
        // The serial typed here must end up at scale code 1608, padded with NUL characters that
        // the assertion strips.
        answer("BV24B0001", AlertDialog.BUTTON_POSITIVE);
        await("saved to flash", () -> app.getString(R.string.save_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("BV24B0001", scale.value(1608).replace("\0", ""));
        assertTrue(scale.received().contains(new SimulatedScale.Frame(3, 118, "")));

        menu.findViewById(R.id.btSerialNumber).performClick();
        // The read result is appended to the etLog field, so the test waits for the log to end
        // with the labelled serial.
        await("serial read back", () -> log(menu).endsWith(app.getString(R.string.serial_number) + ": BV24B0001"));
    }

    @Test
    public void factoryResetClearsWhatTheScaleHoldsAndRebootsIt() {
        AdminMenuActivity menu = host.start(new Intent(app, AdminMenuActivity.class));
        menu.findViewById(R.id.btFactoryReset).performClick();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        await("reset", () -> log(menu).contains(app.getString(R.string.initialize_ok)));
        // After the reset, codes 1101 and 1201 hold no value at all rather than zero.
        assertEquals(null, scale.value(1101));
        assertEquals(null, scale.value(1201));
        // firmware 4310 reboots by itself 5 s later
        await("reboot", () -> scale.received().contains(new SimulatedScale.Frame(3, 101, "")));
    }

    @Test
    public void backupStoresTheScaleValuesAndRestorePutsThemBack() {
        AdminMenuActivity menu = host.start(new Intent(app, AdminMenuActivity.class));
        menu.findViewById(R.id.btBackupRestore).performClick();
        // The click starts BackupRestoreActivity, and one host step brings it to the top.
        host.step();
        BackupRestoreActivity screen = (BackupRestoreActivity) host.top();
        screen.findViewById(R.id.btBackup).performClick();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        TextView date = screen.findViewById(R.id.tvDate);
        await("backup", () -> date.getText().length() > 0);
        // The backup is kept as JSON in default preferences under backup, and
        // CarSettings.getInstance parses it back.
        CarSettings saved = CarSettings.getInstance(PreferenceManager.getDefaultSharedPreferences(app).getString("backup", null));
        // These fixed arrays are the axle suspension and empty axle weights that the loaded scale
        // starts with.
        assertArrayEquals(new int[]{1111, 1121, 1122}, saved.axleSuspension);
        assertArrayEquals(new int[]{5200, 4300, 4300}, saved.emptyAxleWeight);
        assertArrayEquals(ints(scale.value(1212)), saved.fullSensorAdc);
        assertEquals("01012345678", saved.modemInfo);
        assertEquals(saved.created, date.getText().toString());

        // Before restoring, each value that the restore must bring back is overwritten with
        // something else.
        scale.set(1102, "1111~1211~1212");
        scale.set(1201, "1000~1000~1000");
        scale.set(1212, "1~1~1~1~1~1");
        scale.set(1214, "Elsewhere");
        scale.set(2201, "0");
        screen.findViewById(R.id.btRestore).performClick();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        await("restore", () -> app.getString(R.string.backup_restore_restore_ok).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertArrayEquals(saved.axleSuspension, ints(scale.value(1102)));
        assertArrayEquals(saved.emptyAxleWeight, ints(scale.value(1201)));
        assertArrayEquals(saved.fullSensorAdc, ints(scale.value(1212)));
        // Codes 1214 and 2201 come back padded with spaces, hence the trim; Depot A is the
        // location saved with the backup.
        assertEquals("Depot A", scale.value(1214).trim());
        assertEquals("01012345678", scale.value(2201).trim());
    }

    @Test
    public void storedBackupShowsOnOpenAndAFailedRestoreStepIsReported() {
        CarSettings stored = new CarSettings();
        stored.axleCount = 1;
        stored.axleSuspension = new int[]{1111};
        // Chained assignment gives these fields one shared array object, with a single entry for
        // the single axle.
        stored.axleLinkAxle = stored.emptyAxleWeight = stored.fullAxleWeight = new int[]{5000};
        stored.emptyAxleRatio = stored.fullAxleRatio = new double[]{1};
        stored.emptySensorAdc = stored.fullSensorAdc = new int[]{100000};
        stored.dateTime = stored.location = stored.modemInfo = "";
        stored.userConfig01 = "{\"selectedCar\":0}";
        // The backup is stored before the screen opens, so the screen shows it as soon as it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backup", stored.toJsonString()).commit();
        BackupRestoreActivity screen = host.start(new Intent(app, BackupRestoreActivity.class));
        assertEquals(stored.created, ((TextView) screen.findViewById(R.id.tvDate)).getText().toString());
        assertEquals(25, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());

        scale.failFunction(102);  // WriteCarSelectToFlash, step 7
        screen.findViewById(R.id.btRestore).performClick();
        answer(null, AlertDialog.BUTTON_POSITIVE);
        // A failed step is reported as a toast, unlike the success dialog that a full restore
        // shows.
        await("failure", () -> app.getString(R.string.backup_restore_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void restoreWithNothingStoredShowsTheNoBackupMessage() {
        BackupRestoreActivity screen = host.start(new Intent(app, BackupRestoreActivity.class));
        screen.findViewById(R.id.btRestore).performClick();
        // With no backup key in preferences, the toast appears at once, without any waiting.
        assertEquals(app.getString(R.string.backup_restore_no_backup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsTheServedFileAndStartsItsInstall() throws Exception {
        byte[] apk = "PK\3\4 the new app".getBytes();
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            // The loopback server serves the bytes at this path; its URL goes into the AppInfo
            // posted below.
            String url = server.put("/britevio.apk", "application/vnd.android.package-archive", apk);
            // Permissions are granted up front so that no permission request interrupts the flow.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // External storage must be mounted for the downloaded file to be written.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // MainActivity's bus handler is where an update starts; only its intent is taken (the splash it opens would
            // go on to the data screen)
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // The AppInfo carries version 2, an HTML info text and the download URL; posting it on
            // the default EventBus reaches MainActivity's subscriber.
            EventBus.getDefault().post(AppInfo.getInstance("{\"version\":2,\"info\":\"<b>Faster sync</b>\",\"url\":\"" + url + "\"}"));
            Intent intent;
            // Started intents are drained until one names UpdateActivity; the others, such as the
            // splash screen's, are dropped.
            do intent = shadowOf(app).getNextStartedActivity();
            while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(UpdateActivity.class.getName()));
            // MainActivity is closed before UpdateActivity starts, so only the host's screens
            // remain running.
            main.pause().stop().destroy();
            UpdateActivity update = host.start(intent);
            WebView info = update.findViewById(R.id.wvInfo);
            // The info HTML goes into the WebView through loadDataWithBaseURL, and the check looks
            // for the bold text in that data.
            assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<b>Faster sync</b>"));

            update.findViewById(R.id.btYes).performClick();
            // The install shows up as an ACTION_INSTALL_PACKAGE intent, which the host collects in
            // systemScreens.
            await("install", () -> host.systemScreens.stream().anyMatch(i -> Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction())));
            Intent install = host.systemScreens.stream().filter(i -> Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction())).findFirst().get();
            File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/britevio.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // The install intent reaches the file through the FileProvider authority, as a content
            // URI.
            assertEquals(FileProvider.getUriForFile(app, "kr.co.judico.britevio.provider", file), install.getData());
        }
    }
}
