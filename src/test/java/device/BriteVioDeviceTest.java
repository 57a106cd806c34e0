/*
 * Tests BriteVioDevice without a scale on the other end. Frames built by Packet are fed straight
 * into processData. The listeners set on the device are dynamic proxies that write each call into
 * one list, which each test compares with the calls it expects. setUp marks Bluetooth as present
 * before building and initializing the device. tearDown destroys the static connection and stops
 * Koin so that the next test starts afresh.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.zalnozo.britevio.global.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.WeightListener;

@RunWith(RobolectricTestRunner.class)
public class BriteVioDeviceTest {
    private final List<String> calls = new ArrayList<>();
    private BriteVioDevice device;

    /** A listener that writes each call down as "name[args]". */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Arguments go through deepToString, so an int array shows its values, as in [[4500,
            // 4300, 6100]], and a call without arguments is recorded as its bare name.
            calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
            return null;
        }));
    }

    @Before
    public void setUp() {
        Application app = Application.getInstance();
        // Robolectric's package manager reports no system feature unless its shadow sets one, so
        // this gives the device under test a Bluetooth-capable phone.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        device = new BriteVioDevice(app, recorder(BluetoothStateListener.class));
        device.setOnReceiveWeightReportListener(recorder(WeightListener.class));
        device.setOnReceiveInvalidDataListener(recorder(InvalidDataListener.class));
        device.initialize("00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        ((BluetoothConnectionManager) BriteVioDevice.connection).destroy();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void packetBuildsTheWireFrame() {
        // The length field counts the whole frame, CR LF included: 1 for '@', 3 for the length, 6
        // for "01.02,", 6 for "11810,", 1 for the empty payload's comma, 2 for the check value and
        // 2 for CR LF make 22. The six-character payload "12345~" makes the second frame 28.
        assertEquals("@022,01.02,11810,,70\r\n",
                new String(new Packet(Command.UserConfig10).toBytes(), StandardCharsets.US_ASCII));
        assertEquals("@028,01.02,21301,12345~,EF\r\n",
                new String(new Packet(Command.WeightReportCarTotalWeight, "12345~").toBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    public void wireTextIsTheSameInEveryLocale() {
        Locale locale = Locale.getDefault();
        try {
            // Arabic and German locales format numbers differently from English (other digits, a
            // decimal comma), so the frame and weight text must not depend on the default locale.
            Locale.setDefault(new Locale("ar", "EG"));
            assertEquals("@022,01.02,11810,,70\r\n",
                    new String(new Packet(Command.UserConfig10).toBytes(), StandardCharsets.US_ASCII));
            Locale.setDefault(Locale.GERMANY);
            // formatWeights writes each value as 13 integer digits, a point and six decimals, each
            // followed by '~', so 0.4 becomes 0000000000000.400000~.
            assertEquals("0000000000000.400000~0000000000001.250000~", device.formatWeights(new double[]{0.4, 1.25}));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void replyInTwoChunksReachesTheWeightListener() {
        byte[] reply = new Packet(Command.WeightReportAxleWeight, "4500~4300~6100~").toBytes();

        // With a 15-character payload the frame is 22 + 15 = 37 long, so this first chunk is
        // "@037,01.02". processData has to keep it and call no listener until the rest arrives.
        device.processData(Arrays.copyOfRange(reply, 0, 10), 10);
        assertEquals(List.of(), calls);
        device.processData(Arrays.copyOfRange(reply, 10, reply.length), reply.length - 10);

        assertEquals(List.of("onReceiveAxleWeight[[4500, 4300, 6100]]"), calls);
    }

    @Test
    public void malformedFrameAndBadValueAreReported() {
        byte[] wrongLength = new Packet(Command.WeightReportAxleWeight, "4500~").toBytes();
        // Byte 3 is the last digit of the length field, so "@027" becomes "@029" and the declared
        // length no longer matches the frame.
        wrongLength[3] = '9';
        device.processData(wrongLength, wrongLength.length);

        byte[] badValue = new Packet(Command.WeightReportAxleWeight, "45x0~").toBytes();
        device.processData(badValue, badValue.length);

        // The wrong length gives onInvalidPacket with no arguments. The unparsable value "45x0"
        // gives onInvalidData with 2 and 1303, which follow the same split of the five-digit field
        // that KeepAliveTest uses: an action digit and a four-digit code.
        assertEquals(List.of("onInvalidPacket", "onInvalidData[2, 1303]"), calls);
    }
}
