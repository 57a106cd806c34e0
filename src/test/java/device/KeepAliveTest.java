package device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.britevio.util.KeepAliveSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scale.SimulatedScale;

/** KeepAliveSender, started as DataActivity starts it, on a link to the simulated scale. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    SimulatedScale scale;
    BriteVioDevice device;
    KeepAliveSender sender;

    @Before
    public void setUp() throws Exception {
        scale = SimulatedScale.load();
        scale.attach(LinkTest.ADDRESS, LinkTest.NAME, true);
        device = new BriteVioDevice(RuntimeEnvironment.getApplication(), null);
        device.connect(LinkTest.ADDRESS);
        for (int i = 0; i < 500 && !device.isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LinkTest.sleep(10);
        }
    }

    @After
    public void tearDown() {
        if (sender != null) sender.terminate();
        device.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Makes the sender idle since 5 s ago and counts the UserConfig10 reads it sends in the next 3 s. */
    int keepAlivesWithin4Seconds(boolean traffic) {
        sender = new KeepAliveSender(device);
        new Thread(sender).start();
        LinkTest.sleep(1000);
        sender.lastActivityMillis -= 5000;
        // its checks fall 3 s apart: the one at 3 s sees either the old clock or the traffic since
        for (int i = 0; i < 6; i++) {
            if (traffic) device.sendCommand(Command.WeightReportCarTotalWeight);
            shadowOf(Looper.getMainLooper()).idle();
            LinkTest.sleep(500);
        }
        return (int) scale.received().stream()
                .filter(f -> f.action() == 1 && f.code() == Command.UserConfig10.getValue()).count();
    }

    @Test
    public void sendsUserConfig10WhenIdle() {
        assertEquals(1, keepAlivesWithin4Seconds(false));
    }

    @Test
    public void staysQuietWhileTrafficFlows() {
        assertEquals(0, keepAlivesWithin4Seconds(true));
    }
}
