// Stand-in for the on-board truck scale, a Bluetooth SPP device that can't be had here: it sits on the far end of
// Robolectric's shadow Bluetooth socket, reads the app's frames with its own codec and answers from the values it holds.
package scale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A scale with three stores: live values by command code (what reads answer and writes change), the flash the
 * *ToFlash / *FromFlash functions copy blocks to and from, and a calibration history keyed by the action-4 wire code
 * (kind * 1000 + index * 100 + item). Values are items joined by '~' ("4500~4300~6100"), without the trailing '~'
 * the wire adds. Starting values come from scale/scale.properties on the class path, or the file named by the
 * system property "scale.data".
 */
public class SimulatedScale {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final String VERSION = "01.02";
    static final int LOGIN_AS_ADMIN = 1607, SERIAL = 1608, CLIENT_CONNECTION_ERROR = 1701, CHECKSUM_ERROR = 1702,
            VERSION_ERROR = 1703, CAL_STATE = 1215, HISTORY_AMOUNT = 1217, AXLE_TOTAL = 1101;

    /** One frame: action 1 read, 2 write, 3 function, 4 history; code; data without the trailing '~'. */
    public record Frame(int action, int code, String data) { }

    final Map<Integer, String> values = new TreeMap<>();
    final Map<Integer, String> flash = new TreeMap<>();
    final Map<Integer, String> history = new TreeMap<>();
    String adminPassword = "";
    private final Set<Integer> failing = new HashSet<>();
    private final List<Frame> received = new CopyOnWriteArrayList<>();
    private volatile boolean silent;
    private BluetoothDevice device;
    private ExecutorService sender;
    /** The connection the app took last: the scale's own frames and a dropped link go there. */
    private volatile Link current;

    public static SimulatedScale load() throws IOException {
        String file = System.getProperty("scale.data");
        try (InputStream in = file != null ? new FileInputStream(file)
                : SimulatedScale.class.getResourceAsStream("/scale/scale.properties")) {
            if (in == null) throw new IOException("scale/scale.properties not on the class path");
            return load(in);
        }
    }

    public static SimulatedScale load(InputStream in) throws IOException {
        Properties p = new Properties();
        p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        SimulatedScale s = new SimulatedScale();
        for (String key : p.stringPropertyNames()) {
            String v = strip(p.getProperty(key));
            if (key.equals("admin.password")) s.adminPassword = v;
            else if (key.startsWith("history.")) s.history.put(Integer.parseInt(key.substring(8)), v);
            else s.values.put(Integer.parseInt(key), v);
        }
        // the scale boots with its flash holding what it runs with
        for (int block : new int[]{11, 12, 16}) copyBlock(s.values, s.flash, block);
        s.countHistory();
        return s;
    }

    /**
     * Makes the phone's Bluetooth see this scale as a device named {@code name} at {@code address}, paired (bonded)
     * or not, and opens its end of the RFCOMM socket the app will connect to. Returns the device.
     */
    public BluetoothDevice attach(String address, String name, boolean bonded) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(true);
        if (bonded) {
            Set<BluetoothDevice> paired = new HashSet<>(adapter.getBondedDevices());
            paired.add(device);
            shadowOf(adapter).setBondedDevices(paired);
        }
        sender = Executors.newSingleThreadExecutor(r -> daemon(r, "scale-tx"));
        current = new Link();
        return device;
    }

    /** Ends a pairing the app asked for (createBond): the bond is made and the system says so. */
    public void completePairing() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    // ---- what a test may do to the link

    /** Frames the scale has received, in order. */
    public List<Frame> received() { return received; }

    /** Changes what the scale holds under a command code (items joined by '~'), as its own state would change. */
    public synchronized void set(int code, String value) { values.put(code, value); }

    /** What the scale holds under a command code (items joined by '~'), or null. */
    public synchronized String value(int code) { return values.get(code); }

    /** From now on function {@code code} answers failure (0), as on a scale whose flash write breaks. */
    public synchronized void failFunction(int code) { failing.add(code); }

    /** While silent the scale still reads and records frames but answers none. */
    public void setSilent(boolean silent) { this.silent = silent; }

    /** Sends a frame of its own (e.g. a weight report or an error report). */
    public void send(int action, int code, String data) { current.send(encode(action, code, data)); }

    /** Sends a frame whose declared length is one more than its real length. */
    public synchronized void sendMalformed(int code) {
        byte[] b = encode(1, code, values.getOrDefault(code, ""));
        String len = String.format("%03d", b.length + 1);
        System.arraycopy(len.getBytes(StandardCharsets.US_ASCII), 0, b, 1, 3);
        current.send(b);
    }

    /** Drops the link: both pipes close, so the app's reader sees the end of its stream. */
    public void dropLink() { current.close(); }

    // ---- the scale's side of the link

    /**
     * One RFCOMM connection: the socket the app's next connect gets, and the scale's ends of its two pipes. Once the
     * app has connected it (or it is dropped), the scale readies a new one for the app's next connect (a closed socket
     * can't connect again); when the app closes it, its pipes close too, as a real socket's streams do.
     */
    private final class Link implements Runnable {
        final BluetoothSocket socket;
        final OutputStream toApp;
        final InputStream fromApp;
        final Thread reader = daemon(this, "scale-rx");

        Link() {
            // the shadow hands every caller one shared socket: drop the last one so this link gets fresh pipes
            ShadowBluetoothDevice.reset();
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            toApp = shadowOf(socket).getInputStreamFeeder();
            fromApp = shadowOf(socket).getOutputStreamSink();
            reader.start();
        }

        @Override
        public void run() {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            boolean linked = false;
            boolean armed = false;
            try {
                int prev = -1;
                while (true) {
                    // the app writes without flush(), and a pipe's reader wakes on its own only once a second: look often
                    if (fromApp.available() == 0) {
                        if (!linked && socket.isConnected()) {
                            linked = armed = true;
                            current = this;
                            new Link();
                        } else if (linked && !socket.isConnected()) {
                            close();
                            return;
                        }
                        Thread.sleep(5);
                        continue;
                    }
                    int b = fromApp.read();
                    line.write(b);
                    if (prev == '\r' && b == '\n') {
                        byte[] reply = answer(line.toByteArray());
                        if (reply != null) send(reply);
                        line.reset();
                    }
                    prev = b;
                }
            } catch (IOException | InterruptedException e) {
                // the link is gone (dropped here, or the app's writer ended)
            }
            // dropped before the app's connect was seen: the app's next connect still needs a socket
            if (!armed) new Link();
        }

        void send(byte[] bytes) {
            sender.execute(() -> {
                try {
                    toApp.write(bytes);
                    toApp.flush();
                } catch (IOException e) {
                    // the app's end is gone
                }
            });
        }

        /** Both pipes close, so the app's reader sees the end of its stream. */
        void close() {
            sender.execute(() -> {
                closeQuietly(toApp);
                closeQuietly(fromApp);
                reader.interrupt();
            });
        }
    }

    /** The scale's answer to one frame from the app, or null for none. */
    byte[] answer(byte[] bytes) {
        Frame f = decode(bytes);
        if (f == null) return reply(1, CHECKSUM_ERROR, "1");
        received.add(f);
        if (f.code() < 0) return reply(1, VERSION_ERROR, "1");
        synchronized (this) {
            return switch (f.action()) {
                case 1 -> reply(1, f.code(), values.getOrDefault(f.code(), ""));
                case 2 -> write(f);
                case 3 -> reply(3, f.code(), function(f.code(), f.data()) ? "1" : "0");
                case 4 -> reply(4, f.code(), history.getOrDefault(f.code(), ""));
                default -> null;
            };
        }
    }

    private byte[] write(Frame f) {
        if (f.code() == LOGIN_AS_ADMIN) {
            // the password is the admin password or the serial number, NUL-padded to 20 characters
            String password = f.data().replace("\0", "").trim();
            boolean ok = password.equals(adminPassword) || password.equalsIgnoreCase(values.getOrDefault(SERIAL, ""));
            values.put(1601, ok ? "1" : "0");
            return ok ? reply(2, f.code(), "1") : reply(1, CLIENT_CONNECTION_ERROR, "1");
        }
        values.put(f.code(), f.data());
        return reply(2, f.code(), f.data());
    }

    /** Runs a function on the held values; false when it can't be done. */
    boolean function(int code, String data) {
        if (failing.contains(code)) return false;
        try {
            switch (code) {
                case 102 -> copyBlock(values, flash, 11);   // WriteCarSelectToFlash
                case 103 -> copyBlock(flash, values, 11);   // ReadCarSelectFromFlash
                case 104 -> copyBlock(values, flash, 12);   // WriteCalibrationToFlash
                case 105 -> copyBlock(flash, values, 12);   // ReadCalibrationFromFlash
                case 118 -> copyBlock(values, flash, 16);   // WriteEquipmentInfoToFlash
                case 114 -> {                               // HistoryWriteToFlash
                    if (!writeHistory()) return false;
                }
                case 115 -> {                               // HistoryRestoreFromFlash, data = kind * 10 + index
                    return restoreHistory(Integer.parseInt(data.trim()));
                }
                case 116 -> history.clear();                // HistoryClearFlash
                case 120 -> {                               // ClearFlashAll: car select, calibration and history
                    flash.clear();
                    history.clear();
                    values.keySet().removeIf(c -> c / 100 == 11 || c / 100 == 12);
                }
                case 204 -> {                               // SensorModulePositionSet, data = old~new channel
                    String[] ch = data.split("~"), channels = values.getOrDefault(101, "").split("~");
                    for (int i = 0; i < channels.length; i++) {
                        if (Integer.parseInt(channels[i].trim()) == Integer.parseInt(ch[0].trim())) {
                            channels[i] = Integer.toString(Integer.parseInt(ch[1].trim()));
                        }
                    }
                    values.put(101, String.join("~", channels));
                }
                default -> { }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        countHistory();
        return true;
    }

    /** Stores the current calibration as entry 1 of its kind (CalState: 1 empty, 2 middle, 3 full). */
    private boolean writeHistory() {
        int kind = Integer.parseInt(values.getOrDefault(CAL_STATE, "").trim());
        if (kind < 1 || kind > 3) return false;
        for (int index = 8; index >= 1; index--) {
            for (int item = 1; item < 100; item++) {
                String v = history.remove(kind * 1000 + index * 100 + item);
                if (v != null) history.put(kind * 1000 + (index + 1) * 100 + item, v);
            }
        }
        int base = kind * 1000 + 100;
        history.put(base + weightItem(kind), values.getOrDefault(1200 + weightItem(kind), ""));
        history.put(base + 13, values.getOrDefault(1213, ""));
        history.put(base + 14, values.getOrDefault(1214, ""));
        history.put(base + 15, Integer.toString(kind));
        history.put(base + 16, values.getOrDefault(AXLE_TOTAL, "0"));
        return true;
    }

    private boolean restoreHistory(int id) {
        int kind = id / 10, base = kind * 1000 + (id % 10) * 100;
        String weights = kind >= 1 && kind <= 3 ? history.get(base + weightItem(kind)) : null;
        if (weights == null) return false;
        values.put(1200 + weightItem(kind), weights);
        values.put(1213, history.getOrDefault(base + 13, ""));
        values.put(1214, history.getOrDefault(base + 14, ""));
        values.put(CAL_STATE, Integer.toString(kind));
        return true;
    }

    /** Axle weights: EmptyAxleWeight 1, MiddleAxleWeight 5, FullAxleWeight 9 (also the 12xx codes 1201/1205/1209). */
    private static int weightItem(int kind) { return kind * 4 - 3; }

    /** HistoryAmount holds the number of empty, middle and full entries. */
    private void countHistory() {
        int[] n = new int[3];
        for (int code : history.keySet()) {
            int kind = code / 1000;
            if (kind >= 1 && kind <= 3 && code % 100 == weightItem(kind)) n[kind - 1]++;
        }
        values.put(HISTORY_AMOUNT, n[0] + "~" + n[1] + "~" + n[2]);
    }

    private static void copyBlock(Map<Integer, String> from, Map<Integer, String> to, int block) {
        to.keySet().removeIf(c -> c / 100 == block);
        from.forEach((c, v) -> { if (c / 100 == block) to.put(c, v); });
    }

    private byte[] reply(int action, int code, String value) {
        return silent ? null : encode(action, code, value);
    }

    // ---- codec: "@" LLL "," "01.02" "," A CCCC "," DATA "," XX CR LF, LLL = all bytes, XX = byte sum through the
    // comma before it; DATA = items each ended by '~'

    static byte[] encode(int action, int code, String value) {
        String data = value.isEmpty() ? "" : value + "~";
        int length = 22 + data.getBytes(StandardCharsets.UTF_8).length;
        String head = String.format("@%03d,%s,%d%04d,%s,", length, VERSION, action, code, data);
        return (head + checksum(head.getBytes(StandardCharsets.UTF_8), head.getBytes(StandardCharsets.UTF_8).length)
                + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Null when the frame is broken (shape, length or checksum); code -1 when only the version is wrong. */
    static Frame decode(byte[] b) {
        int n = b.length;
        if (n < 22 || b[0] != '@' || b[4] != ',' || b[10] != ',' || b[16] != ',' || b[n - 5] != ',') return null;
        String text = new String(b, StandardCharsets.UTF_8);
        try {
            if (Integer.parseInt(text.substring(1, 4)) != n) return null;
            if (!checksum(b, n - 4).equals(new String(b, n - 4, 2, StandardCharsets.US_ASCII))) return null;
            String data = new String(b, 17, n - 22, StandardCharsets.UTF_8);
            if (data.endsWith("~")) data = data.substring(0, data.length() - 1);
            int code = VERSION.equals(text.substring(5, 10)) ? Integer.parseInt(text.substring(12, 16)) : -1;
            return new Frame(b[11] - '0', code, data);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String checksum(byte[] b, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) sum += b[i];
        return String.format("%02X", sum & 0xff);
    }

    private static String strip(String v) {
        v = v.trim();
        return v.endsWith("~") ? v.substring(0, v.length() - 1) : v;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
