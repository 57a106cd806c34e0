/*
 * Checks that the manifest Application, as Robolectric builds it, sets up its logger, exactly one
 * Firebase app, and Koin with itself bound as the Android Application. It also checks that
 * DebugManager writes formatted entries to the Beagle log, and drops them while the Beagle panel
 * is shown. The Beagle log is cleared before each check because Beagle is one object for the whole
 * process.
 */
package com.zalnozo.britevio.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.FirebaseApp;
import com.pandulapeter.beagle.Beagle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @After
    public void stopKoin() {
        // Robolectric creates the Application again for every test in the same JVM.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void manifestApplicationStartsFirebaseKoinAndDebugLog() {
        Application app = Application.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(app.logger);
        assertEquals(1, FirebaseApp.getApps(app).size());
        assertSame(app, KoinJavaComponent.get(android.app.Application.class));

        Beagle.INSTANCE.clearLogEntries();
        // logInfo formats its arguments printf-style before logging, so "axle %d: %d kg" with 2
        // and 4500 gives "axle 2: 4500 kg".
        DebugManager.Companion.getInstance().logInfo("axle %d: %d kg", 2, 4500);
        assertEquals("axle 2: 4500 kg", Beagle.INSTANCE.getLogEntries().get(0).getMessage());
        // formatLogEntry puts a bracketed prefix before the message, so only the tail from "] "
        // onwards is compared.
        assertTrue(DebugManager.Companion.getInstance().formatLogEntry(Beagle.INSTANCE.getLogEntries().get(0)).endsWith("] axle 2: 4500 kg"));
    }

    @Test
    public void debugLogPausesWhileThePanelIsShown() {
        // Showing the panel needs a resumed activity to draw over, and setup() takes a plain
        // Activity through create, start and resume.
        Robolectric.buildActivity(Activity.class).setup();
        DebugManager debugManager = DebugManager.Companion.getInstance();
        Beagle.INSTANCE.clearLogEntries();

        assertTrue(debugManager.showDebugView());
        debugManager.i("while shown");
        assertTrue(debugManager.hideDebugView());
        debugManager.i("after hide");

        // Only the entry logged after hideDebugView remains, so the message sent while the panel
        // was open was dropped rather than queued.
        assertEquals(1, Beagle.INSTANCE.getLogEntries().size());
        assertEquals("after hide", Beagle.INSTANCE.getLogEntries().get(0).getMessage());
    }
}
