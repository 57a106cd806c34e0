package device;

import app.britevio.listener.AxleWeightListener;
import app.britevio.listener.ChannelDataListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.ErrorListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.PrintOutListener;

import com.torvalor.util.Logger;

import event.KeepAliveEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Parses incoming frames from the device into values for the registered listeners and sends
 * command and function frames over the connection. Listener fields left null are skipped.
 */
public class BriteVioDevice implements DataReceiveListener {

    private static final int CR = 13; // '\r'

    private static final int LF = 10; // '\n'

    /**
     * Both the array length and count must reach this. It also keeps the i - 4 lookback in
     * extractFrame inside the array.
     */
    private static final int MIN_BYTES_TO_PARSE = 22;

    public final Logger logger;

    public androidx.lifecycle.b0_2 receivedDataObserver;

    public androidx.lifecycle.b0_2 connectionFailedObserver, connectionLostObserver;
    
    public androidx.lifecycle.b0_2 deviceInfoObserver;

    public androidx.lifecycle.b0_2 lifecycleOwner;

    public InvalidDataListener invalidDataListener;

    public ChannelDataListener channelListener;

    public AxleWeightListener historyListener;

    public PrintOutListener printListener;

    public DeviceInfoListener adminListener;

    public BluetoothEventListener bluetoothEventListener;

    public String deviceName = null;

    public String address;

    public boolean active = false;

    public byte[] buffer;

    public int state;

    public final void handleChannelSpringTandem(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageChannelSpringTandem(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // A null array is dropped without reporting invalid data. An empty one yields an empty int
        // array for the listener.
        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        // An entry that is not a plain integer aborts the whole frame, including one with
        // surrounding spaces or a value outside int range. Invalid data is reported once, and the
        // listener never receives a partial array.
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        if (channelListener != null)
            channelListener.onReceiveChannelSpringTandem(frame.getAction(), array);
    }

    /**
     * Parses the same way as handleChannelSpringTandem: a null array is ignored, and the first
     * non-integer entry reports invalid data and ends processing.
     */
    public final void handleLoadCellGroupSensor3Index(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor3Index(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void handleSpringTandemAxleSensor4ChIndex(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleSensor4ChIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void logSeparator() {
        logger.d("---------------------------------------");
    }

    public final void handleFlashLoginAsAdmin(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processFlashEquipmentInfoLoginAsAdmin(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Surrounding whitespace is trimmed before the value reaches the listener.
        final String s = frame.getStringData().trim();
        if (adminListener != null)
            adminListener.onReceiveLoginAsAdmin(frame.getAction(), s);
    }

    public final void handleStringAir4Bags(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringAir4Bags(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Text in these setting-page frames is decoded as EUC-KR rather than the platform default
        // charset.
        final String s = frame.getStringData("EUC-KR");
        if (channelListener != null)
            channelListener.onReceiveStringAir4Bags(s);
    }

    public final void handleLoadCellGroupSensor4Index(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor4Index(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void handleSpringTandemAxleSensorCount(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleSensorCount(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void handleSerialNumber(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processFlashEquipmentInfoSerialNumber(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData().trim();
        if (adminListener != null)
            adminListener.onReceiveSerialNumber(frame.getAction(), s);
    }

    public final void handleStringAirPushAxle(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringAirPushAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData("EUC-KR");
        if (channelListener != null)
            channelListener.onReceiveStringAirPushAxle(s);
    }

    public final void handleLoadCellGroupSensor5Index(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor5Index(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void handleSpringTandemAxleTotalAmount(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleSensorTotalAmount(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void runAndCountDown(final BluetoothConnection connection, final CountDownLatch latch) {
        try {
            this.removeObservers(connection);
        } finally {
            // Counted down in finally, so a thread waiting on the latch is released even when
            // removeObservers throws.
            latch.countDown();
        }
    }

    public final void handleHistoryDateTime(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processHistoryDateTime(%s)", frame.getHistoryCommand().getStringValue());
        logSeparator();

        // Passed on untrimmed, unlike the equipment-info strings.
        final String s = frame.getStringData();
        if (historyListener != null)
            historyListener.onReceiveDateTime(frame.getAction(), s);
    }

    public final void handleStringAirSpring(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringAirSpring(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData("EUC-KR");
        if (channelListener != null)
            channelListener.onReceiveStringAirSpring(s);
    }

    public final void handleLoadCellGroupSensor6Index(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor6Index(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void handleSpringTandemAxleSumRealAdc(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleSumRealAdc(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Used for write failures reported by sendCommand. It stops first, then notifies the Bluetooth
     * listener if one is set.
     */
    public final void onConnectionError(Exception exception) {
        stop();

        if (bluetoothEventListener != null)
            bluetoothEventListener.onDisconnected(this.deviceName, this.address);
    }

    public final void handleHistoryEmptyAxleWeight(Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processHistoryEmptyAxleWeight(%s)", frame.getFunction().getStringValue());
        logSeparator();

        final String s[] = frame.getStringArrayData();
        if(s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for(String str : s){
            try {
                // i advances only after the value is parsed and logged, so the logged index
                // matches the array slot.
                array[i] = Integer.parseInt(str);
                logger.d("values[%d]: %d", i, array[i]);
                i++;
            }catch(Exception e){
                if(invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }

        if(historyListener != null)
            historyListener.onReceiveEmptyAxleWeight(array);
    }

    public final void handleStringLoadCell4Tractor(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringLoadCell4Tractor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData("EUC-KR");
        // Nothing is delivered, and no invalid data is reported, when the array is null or no
        // channel listener is set.
        if (s == null || channelListener == null)
            return;

        channelListener.onReceiveStringLoadCell4Tractor(s);
    }

    public final void handleLoadCellGroupSensor7Index(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor7Index(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void handleSpringTandemAxleTandemTotalWeight(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleTandemTotalWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
                array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void onConnectionLost(Exception exception) {
        stop();

        if (bluetoothEventListener != null)
            bluetoothEventListener.onDisconnected(this.deviceName, this.address);
    }

    public final void handleHistoryFullAxleWeight(Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processHistoryFullAxleWeight(%s)", frame.getFunction().getStringValue());
        logSeparator();

        final String s[] = frame.getStringArrayData();
        if(s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for(String str : s){
            try {
                array[i++] = Integer.parseInt(str);
            }catch(Exception e){
                if(invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }

        if(historyListener != null)
            historyListener.onReceiveFullAxleWeight(array);
    }

    public final void handleStringLoadCell4Trailer(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringLoadCell4Trailer(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData("EUC-KR");
        if (s == null || channelListener == null)
            return;

        channelListener.onReceiveStringLoadCell4Trailer(s);
    }

    public final void handleLoadCellGroupSensor8Index(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor8Index(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        if (s == null)
            return;

        int[] array = new int[s.length];
        int i = 0;
        for (String str : s) {
            try {
               array[i++] = Integer.parseInt(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void handleSpringTandemAxleVa(final Frame frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleVa(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData();
        double[] array;

        if (s == null)
            return;

        array = new double[s.length];
        int i = 0;
        for (String str : s) {
            try {
                // Double.parseDouble accepts surrounding whitespace, unlike the Integer.parseInt
                // used by the other handlers. A bad entry still aborts the whole frame.
                array[i++] = Double.parseDouble(str);
            } catch (Exception e) {
                InvalidDataListener listener = this.invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Returns the bytes from the leading '@' through the first "\r\n" that has a ',' four bytes
     * before the LF. Returns null when the array or count is below 22 bytes, when the first byte
     * is not '@', or when no such ending lies within the first count bytes. Bytes after the ending
     * are not returned.
     */
    public final byte[] extractFrame(final byte[] bytes, final int count) {
        if (bytes.length < MIN_BYTES_TO_PARSE || count < MIN_BYTES_TO_PARSE) {
            return null;
        }

        if (bytes[0] != 0x40) { // not start with '@'
            return null;
        }

        // header bytes: function code and command code
        toUnsigned(bytes[1]);
        toUnsigned(bytes[2]);
        toUnsigned(bytes[3]);

        List<Byte> byteList = new ArrayList<>();
        int i = 0;
        boolean endFrame = false; // parse 완료 여부

        byte b;
        do {
            // The ending is only tested from index 21 on, so bytes[i - 4] never reaches below
            // index 17. The shortest accepted frame is therefore 22 bytes, for example ',' at 17,
            // CR at 20 and LF at 21.
            b = bytes[i];
            byteList.add(b);

            // frame ends with ',' four bytes before "\r\n"
            if ((i >= MIN_BYTES_TO_PARSE - 1)
                && bytes[i - 4] == ','
                && bytes[i - 1] == CR // '\r'
                && bytes[i] == LF) // '\n'
            {
                endFrame = true;
                break;
            } else {
                i++;
            }

            if (!endFrame) {
                // Stops after the count-th byte, so bytes past count are never examined even when
                // the array is longer.
                if (i >= count) // 전달된 bytes 읽었음.
                    break;
            }
        } while (true);

        if (!endFrame)
            return null;

        // The copy holds indices 0 through i inclusive: with the LF at index 30 the result is 31
        // bytes.
        byte[] parsedBytes = new byte[byteList.size()];

        int j = 0;
        for (Byte by : byteList) {
            parsedBytes[j++] = by;
        }

        return parsedBytes;
    }

    public void sendCommand(final Command command, final String message) {
        String s = message;

        // A non-empty message always leaves here ending in '~'. One that already ends in '~' is
        // unchanged, and a null or empty one passes through as is. Example: "12" becomes "12~".
        if (s != null && s.length() > 0 && '~' != s.charAt(s.length() - 1))
            s += "~";

        logSeparator();

        Frame frame = new Frame(command, s);
        logSeparator();

        final byte[] bytes = frame.toBytes();
        // Failures reported later through the ErrorListener and exceptions thrown here both end in
        // stop() followed by onDisconnected.
        try {
            // send the frame
            writeData2(bytes, new ErrorListener() {
                @Override
                public void onError(Exception exception) {
                    onConnectionError(exception);
                }
            });
            // Posted only when writeData2 returns without throwing.
            x9.c_2.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            // stop() runs before the listener is told, so onDisconnected always follows the
            // shutdown.
            stop();

            if (bluetoothEventListener != null)
                bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    public void sendFunction(final FunctionCommand command, final String message) {
        String s = message;

        if (s != null && s.length() > 0 && '~' != s.charAt(s.length() - 1))
            s += "~";

        logSeparator();

        Frame frame = new Frame(command, s);
        logSeparator();

        final byte[] bytes = frame.toBytes();
        try {
            // send the frame
            writeData2(bytes, new ErrorListener() {
                @Override
                public void onError(Exception exception) {
                    stop();

                    if (bluetoothEventListener != null)
                        bluetoothEventListener.onDisconnected(deviceName, address);
                }
            });
            x9.c_2.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            stop();

            if (bluetoothEventListener != null)
                bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    public void sendCommand(Command command, String message, int requiredLength) {
        // Pads the message on the right with spaces to requiredLength, then turns every space into
        // '\0', including spaces inside the message. Example: "AB" with 5 gives "AB\0\0\0", and
        // sendCommand then appends '~'. A message longer than requiredLength is not cut.
        String msg = String.format("%-" + Integer.toString(requiredLength) + "s", message);
        sendCommand(command, msg.replace(' ', '\0'));
    }

    public void sendFunction(FunctionCommand command, int intValue) {
        // Six digits, zero-padded and already ending in '~', so no second '~' is added: 42 becomes
        // "000042~" and -42 becomes "-00042~".
        sendFunction(command, String.format(Locale.getDefault(), "%06d~", intValue));
    }

    public void sendCommand(Command command, int intValue) {
        // Same six-digit, '~'-terminated form as sendFunction(FunctionCommand, int).
        sendCommand(command, String.format(Locale.getDefault(), "%06d~", intValue));
    }

    public void sendFunction(FunctionCommand command, int[] arrayData) {
        sendFunction(command, formatIntArray(arrayData));
    }

    public void sendCommand(Command command, int[] arrayData) {
        sendCommand(command, formatIntArray(arrayData));
    }

    public void sendCommand(Command command, double[] arrayData) {
        sendCommand(command, formatWeights(arrayData));
    }

}
