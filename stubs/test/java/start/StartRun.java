// The start command's run (not a test: StartApp runs it through JUnit, which is how Robolectric gives it the Android
// sandbox): the simulated scale paired, then the app started from its launcher intent and left to itself.
package start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;

import com.zalnozo.britevio.global.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import scale.SimulatedScale;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "BV-Scale";

    @Test
    public void run() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the phone: the scale paired in its Bluetooth settings, the app's permissions granted, and the app's own
        // record of the last device it used (what BaseMenuActivity.connectDevice saves)
        SimulatedScale.load().attach(ADDRESS, NAME, true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("address", ADDRESS).apply();

        ActivityHost host = new ActivityHost().onOpen(StartRun::print);
        host.start(ActivityHost.launcherIntent());
        boolean loggedIn = host.runUntil(app::isLoggedIn, 60_000);
        host.runUntil(() -> false, 3_000);
        System.out.println(loggedIn ? "-- logged in; now showing:" : "-- not logged in after 60 s; now showing:");
        print(host.top());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : ActivityHost.visibleTexts(dialog.getWindow().getDecorView())) System.out.println("   " + text);
        }
        for (android.content.Intent i : host.systemScreens) System.out.println("-- system screen asked for: " + i);
        if (!loggedIn) throw new AssertionError("the app did not log in to the scale");
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : ActivityHost.visibleTexts(activity.getWindow().getDecorView())) System.out.println("   " + text);
    }
}
