/*
 * Runs BriteVioDevice over its Bluetooth link against SimulatedScale and checks the listener calls
 * that reach the activity side. Each listener call is added to a thread-safe list as a
 * "name(args)" string. await polls that list while idling the main looper, because replies come
 * from the link's threads and some are posted to the main thread. Each test first connects through
 * connect(bonded), which waits for onConnected. tearDown stops the device and Koin so that the
 * next test builds a new Application.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.AxleWeightListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.zalnozo.britevio.global.Application;

import scale.SimulatedScale;

/** BriteVioDevice and its Bluetooth link, joined as the activities join them, against the simulated scale. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * KeepAliveTest attaches the scale under this same address and name.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "BV-Scale";

    /**
     * The link's threads add events while the test thread reads them in await, hence a
     * copy-on-write list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    SimulatedScale scale;
    BriteVioDevice device;

    @Before
    public void setUp() throws Exception {
        scale = SimulatedScale.load();
        // one recorder stands for the activity: it implements the listeners the activities hand to the device
        Object activity = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
                BluetoothStateListener.class, DeviceInfoListener.class, CommandResultListener.class,
                AxleWeightListener.class, MeasurementListener.class, AxleSettingListener.class,
                InvalidDataListener.class}, (proxy, method, args) -> {
            // Object methods are answered here and not recorded: equals compares identity,
            // hashCode is the identity hash, and toString gives "activity". Any such call on the
            // proxy therefore returns a usable value and adds no event.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "activity";
            List<String> shown = new ArrayList<>();
            for (Object a : args == null ? new Object[0] : args) {
                // Each argument is printed as a one-element array with the outer brackets
                // stripped, so new int[]{5200, 4300, 4300} shows as "[5200, 4300, 4300]" while a
                // string stays bare.
                shown.add(Arrays.deepToString(new Object[]{a}).replaceAll("^\\[|\\]$", ""));
            }
            events.add(method.getName() + "(" + String.join(", ", shown) + ")");
            return null;
        });
        // The proxy also serves as the Bluetooth state listener, so connect and drop events land
        // in the same list as the data callbacks.
        device = new BriteVioDevice(RuntimeEnvironment.getApplication(), (BluetoothStateListener) activity);
        ((Application) RuntimeEnvironment.getApplication()).setBriteVio(device);
        device.setOnReceiveInvalidDataListener((InvalidDataListener) activity);
        device.setOnReceiveFlashEquipmentInfoListener((DeviceInfoListener) activity);
        device.setOnReceiveNetworkModuleListener((CommandResultListener) activity);
        device.setOnReceiveHistoryListener((AxleWeightListener) activity);
        device.setOnReceiveFlashEmptyFullCalibrationListener((MeasurementListener) activity);
        device.setOnReceiveFlashCarSelectListener((AxleSettingListener) activity);
    }

    @After
    public void tearDown() {
        device.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    /** As BaseMenuActivity.connectDevice does it. */
    void connect(boolean bonded) {
        scale.attach(ADDRESS, NAME, bonded);
        device.clearBondKeyMissing();
        device.connect(ADDRESS);
        // For an unbonded scale the test waits for onConnecting before it completes the pairing on
        // the scale side, and onConnected is expected only after that.
        if (!bonded) {
            await("onConnecting(" + NAME + ", " + ADDRESS + ")");
            scale.completePairing();
        }
        await("onConnected(" + NAME + ", " + ADDRESS + ")");
    }

    void await(String event) {
        // The loop polls every 10 ms for up to 5 s and idles the main looper each round so that
        // posted callbacks run. On timeout the failure message lists every event seen so far.
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains(event)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no " + event + " in " + events);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The callers declare no checked exceptions, so an interrupt is turned into a test
            // failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void connectsAndLogsInWithTheSerialNumber() {
        connect(true);
        await("onGetConnectedDeviceName(" + NAME + ")");
        // BaseMenuActivity.login(serial): the serial, NUL-padded to 20 characters
        device.sendCommand(Command.FlashEquipmentInfoLoginAsAdmin, String.format("%-20s", "BV23A0457").replace(' ', '\0'));
        // A command sent with a payload is answered with a leading 2, like the write in
        // writesAValueAndReadsItBack.
        await("onReceiveLoginAsAdmin(2, 1)");
        assertTrue(device.isConnected());
    }

    @Test
    public void pairsFirstWhenNotBonded() {
        connect(false);
        assertTrue(device.isConnected());
    }

    @Test
    public void readsWhatTheScaleHolds() {
        connect(true);
        device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight);
        // The reply must carry exactly the empty axle weights held by the scale that
        // SimulatedScale.load() returned.
        await("onReceiveEmptyAxleWeight(1, [5200, 4300, 4300])");
    }

    @Test
    public void writesAValueAndReadsItBack() {
        connect(true);
        device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight, new int[]{7000, 11800, 11750});
        // The leading number marks the direction: 2 answers this write, and 1 answers the read
        // that follows. Both replies carry the values written.
        await("onReceiveFullAxleWeight(2, [7000, 11800, 11750])");
        device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
        await("onReceiveFullAxleWeight(1, [7000, 11800, 11750])");
    }

    @Test
    public void functionResultReachesCommandResultListener() {
        connect(true);
        device.sendFunction(FunctionCommand.NetworkModuleWriteCarSelectToFlash);
        // A function command's result arrives as a boolean through the CommandResultListener set
        // in setUp.
        await("onReceiveWriteCarSelectToFlash(true)");
    }

    @Test
    public void historyRequestReturnsStoredEntries() {
        connect(true);
        // Both history requests use the same arguments, 3 and 2. Their answers come from entries
        // stored in the simulated scale, not from values this test wrote.
        device.sendHistoryCommand(HistoryCommand.FullAxleWeight, 3, 2);
        await("onReceiveFullAxleWeight([6750, 11400, 11450])");
        device.sendHistoryCommand(HistoryCommand.DateTime, 3, 2);
        await("onReceiveDateTime(4, 2023-11-02 14:05:00)");
    }

    @Test
    public void malformedFrameReachesOnInvalidPacket() {
        connect(true);
        // The scale sends a frame carrying the serial number code that fails the device's frame
        // checks.
        scale.sendMalformed(Command.FlashEquipmentInfoSerialNumber.getValue());
        await("onInvalidPacket()");
    }

    @Test
    public void droppedLinkIsReportedAndWritesThenDisconnect() {
        connect(true);
        // Events from connecting are cleared so that the waits below match only what the drop
        // produces.
        events.clear();
        scale.dropLink();
        // A lost link gives the toast key first and then onStateNone. Only the write attempted
        // afterwards produces onDisconnected.
        await("onGetToastMessageKey(device_connection_was_lost)");
        await("onStateNone(" + NAME + ", " + ADDRESS + ")");
        device.sendCommand(Command.FlashEquipmentInfoFwVersion);
        await("onDisconnected(" + NAME + ", " + ADDRESS + ")");
    }

    @Test
    public void stoppingTheLinkIsNotReportedAsLost() {
        connect(true);
        BluetoothConnectionManager link = (BluetoothConnectionManager) BriteVioDevice.connection;
        List<Object> lost = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every value posted to this LiveData would be
        // added to lost.
        link.getConnectionLostData().observeForever(lost::add);
        link.stop();
        // The wait gives the link's threads time to finish, and idling the main looper delivers
        // anything they posted.
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list means a deliberate stop posted nothing to the connection-lost LiveData.
        assertEquals(List.of(), lost);
    }
}
