package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.lifecycle.Observer;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.ChannelDataListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.ErrorListener;
import app.britevio.listener.AxleWeightListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.ModemInfoListener;
import app.britevio.listener.PrintOutListener;
import app.britevio.listener.RawDataListener;
import app.britevio.listener.UserConfigListener;
import app.britevio.listener.WeightListener;
import app.britevio.util.StringUtil;

import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import de.greenrobot.event.EventBus;

import event.KeepAliveAckEvent;
import event.KeepAliveEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/*
 * BluetoothConnection과 Frame을 조합해 BriteVio 장비 명령 단위 기능을 담당하는 facade.
 *
 * <p>연결 상태 변화와 수신 데이터는 {@link Observer} 구독으로 처리한다.
 */
// Parses incoming device frames and forwards the results to the registered listeners.
/*
 * Britevio 장치 - Data Receive Listener
 */
/*
 * Receives raw chunks through DataReceiveListener and reassembles them in receiveBuffer. Each complete
 * frame is routed to a handler chosen by its action and then by its function, history command or
 * command.
 */
public class BriteVioDevice implements DataReceiveListener {

    /**
     * extractFrame compares this with bytes[i - 1], the byte just before the LF that closes a
     * frame.
     */
    private static final int CR = 13; // '\r'

    /**
     * extractFrame compares this with bytes[i]. processData does its own end-of-buffer check with
     * the char literals '\r' and '\n' instead of these constants.
     */
    private static final int LF = 10; // '\n'

    /**
     * Lower bound used by extractFrame. Both the array length and the valid byte count must reach
     * 22, and a frame end is only accepted at index 21 or later, so every frame it returns is at
     * least 22 bytes long.
     */
    private static final int MIN_BYTES_TO_PARSE = 22;

    /**
     * Either the application's shared logger or a private one created in the constructor. It is
     * final, so it stays fixed for the life of the instance and is used by every handler's trace
     * output.
     */
    public final Logger logger;

    /**
     * Receives connection-level events: connecting, connected, state none, lost, failed,
     * disconnected, invalid packets and bond-key changes. Every use is null-checked, so it may be
     * left null. setBriteVioListener replaces it.
     */
    public BluetoothStateListener bluetoothEventListener;
    /* Device connection (Bluetooth / USB serial) */
    /**
     * Static, so every BriteVioDevice instance shares this one connection. It must be assigned
     * before observeBluetoothData runs, because that method dereferences it directly; writeData
     * reads it at the moment of each call, and initialize on any instance replaces it for all of
     * them.
     */
    public static BluetoothConnection connection = null;
    /**
     * Set by connect and startAndConnect. Wherever the code branches on transport, a value
     * containing "/dev/" selects the serial path and anything else the Bluetooth path.
     */
    public String address;
    /**
     * Stays null until connect, a Bluetooth device lookup or a device-name event fills it. The
     * state callbacks substitute address while it is empty, but the disconnect callbacks pass it
     * as it is, null included.
     */
    public String deviceName = null;
    /**
     * initialize allocates 300 bytes. processData reads its length immediately, so data must not
     * be processed before initialize has run on some instance.
     */
    public byte[] receiveBuffer;
    /**
     * Number of valid bytes at the front of receiveBuffer. It is reset to 0 whenever buffered data
     * is thrown away.
     */
    public int recvDataSize;

    /**
     * Set only by the CONNECTED state and cleared by the NONE state or stop. isConnected returns
     * this flag rather than asking the transport, so it can lag behind getConnectionState.
     */
    public boolean connected = false;
    /**
     * Guards startAndConnect against a second attempt. connect sets it. It is cleared on
     * CONNECTED, NONE, connection failure, connection lost, bond-key loss, a missing Bluetooth
     * adapter and stop.
     */
    public boolean connecting = false;
    /**
     * Volatile so a write on one thread is seen by reads on other threads without further locking.
     * It is set when the bond key is lost and cleared only when encryption is reported as enabled
     * again.
     */
    public volatile boolean bondKeyMissing = false;
    public int state;
    public boolean active = false;

    /**
     * Optional result listeners, each set through its setOnReceive... method. Every handler checks
     * its listener for null first, so when a listener is missing the handler still parses the
     * payload and can still report invalid data, but delivers no result.
     */
    public DeviceInfoListener deviceInfoListener;
    public CommandResultListener networkModuleListener;
    public MeasurementListener calibrationListener;
    public WeightListener axleWeightListener;
    public AxleWeightListener historyListener;
    public ChannelDataListener sensorSettingPageListener;
    public PrintOutListener printOutListener;
    public UserConfigListener userConfigListener;
    public ModemInfoListener modemInfoListener;
    /**
     * Receives the frame's action and command code whenever a numeric payload fails to parse. Null
     * or empty single-value payloads are skipped silently in most handlers and are not reported
     * here.
     */
    public InvalidDataListener invalidDataListener;
    public AxleSettingListener axleSettingListener;
    // 데이터 수신 Listener
    public RawDataListener adcListener;
    public ConnectionErrorListener errorListener;

    // Observable data listeners
    public Observer connectionFailedObserver;
    /**
     * These fields hold the exact lambda instances that observeBluetoothData registers, so
     * removeObservers can unregister them one by one. A null field means that stream currently has
     * no observer from this instance.
     */
    public Observer deviceInfoObserver;
    public Observer connectionLostObserver;
    public Observer bondKeyMissingObserver;
    public Observer encryptionChangeObserver;
    public Observer receivedDataObserver;
    public Observer stateChangeObserver;

    /**
     * Invoked by receivedDataObserver on the main thread. Only the first event.length bytes of
     * event.data go to processData, the same entry point that onReceiveData uses.
     */
    public final void onDataReceived(ReceivedDataEvent event) {
        logger.d("네트워크모듈 데이터 수신");
        processData(event.data, event.length);
    }

    /**
     * Only clears connecting and sends the lost-connection toast key. connected stays true until a
     * NONE state change or stop clears it, and the observers remain attached.
     */
    public final void onConnectionLost(ConnectionLostEvent event) {
        connecting = false;
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onGetToastMessageKey("device_connection_was_lost");
        }
    }

    /**
     * The failure text is wrapped in an Exception for onError, and the unable-to-connect toast key
     * is sent after it. connected is not touched because no connection was established.
     */
    public final void onConnectFailed(ConnectionFailedEvent event) {
        logger.e("네트워크모듈 연결 실패: " + event.message);
        connecting = false;
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onError(new Exception(event.message));
        }
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onGetToastMessageKey("unable_to_connect");
        }
    }

    /**
     * Keeps connected and connecting in step with the transport state and tells the listener. The
     * name passed is deviceName, or address whenever StringUtil.isEmpty reports deviceName as
     * empty. Any state other than CONNECTING, CONNECTED or NONE falls to default and changes
     * nothing.
     */
    public final void onStateChange(StateHolder event) {
        logger.d("STATE_CHANGE: " + event.state);

        switch (event.state) {
            case CONNECTING: {
                if (bluetoothEventListener != null) {
                   // CONNECTING only notifies the listener. The connecting flag is not set here;
                   // connect sets it before the transport is asked to connect.
                   bluetoothEventListener.onConnecting(StringUtil.isEmpty(deviceName) ? address : deviceName, address);
                }
                break;
            }
            case CONNECTED: {
                // Clearing the count on every new connection drops any partial frame left from an
                // earlier session, so it cannot be joined to the first bytes of the new one.
                recvDataSize = 0;
                logger.d("네트워크모듈 연결 -> recvDataSize=0로 초기화");
                connected = true;
                connecting = false;

                if (bluetoothEventListener != null) {
                    bluetoothEventListener.onConnected(StringUtil.isEmpty(deviceName) ? address : deviceName, address);
                }
                break;
            }
            // NONE clears both flags. Observers stay attached, unlike stop, which detaches them.
            case NONE: {
                connected = false;
                connecting = false;
                if (bluetoothEventListener != null) {
                    bluetoothEventListener.onStateNone(StringUtil.isEmpty(deviceName) ? address : deviceName, address);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * event.second is stored as deviceName even when it is empty. In that case the callback
     * receives event.first instead, so the listener can see a different string than deviceName
     * then holds.
     */
    public final void onDeviceNameReceived(StringPair event) {
        deviceName = event.second;
        //디바이스 이름이 수신될 때 콜백 호출
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onGetConnectedDeviceName(StringUtil.isEmpty(deviceName) ? event.first : deviceName);
        }
    }

    /**
     * The context argument is not kept. Without an Application instance the device logs through
     * its own logger tagged "BriteVio".
     */
    public BriteVioDevice(Context context, BluetoothStateListener callback) {
        // When getInstance returns null, a private logger tagged "BriteVio" is created instead, so
        // logging never depends on the application object existing.
        Application app = Application.getInstance();
        logger = app != null ? app.logger : new Logger("BriteVio");

        // 콜백 설정
        this.bluetoothEventListener = callback;
    }

    /**
     * The three static getters read another instance's fields directly, without any locking. They
     * return whatever that instance last wrote, including null before connect.
     */
    public static String getAddress2(BriteVioDevice device) {
        return device.address;
    }

    public static String getDeviceName(BriteVioDevice device) {
        return device.deviceName;
    }

    public static BluetoothStateListener getConnectionCallback(BriteVioDevice device) {
        return device.bluetoothEventListener;
    }

    /**
     * Write-error callback passed by sendHistoryCommand. stop detaches observers, stops the
     * transport and clears both flags, and then onDisconnected is sent with the current name and
     * address. The exception itself is not inspected.
     */
    public final void disconnectOnError(Exception e) {
        stop();
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    /**
     * Write-error callback passed by sendFunction(FunctionCommand). It runs the same sequence as
     * disconnectOnError: stop, then onDisconnected.
     */
    public final void disconnectOnException(Exception e) {
        stop();
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    /**
     * processData routes history command Location under action 4 here. The payload text is passed
     * with the action, without validation, so a null payload reaches the listener as null.
     */
    public final void processHistoryLocation2(Packet p) {
        logSeparator();
        logger.d("processHistoryLocation(%s)", p.getFunction().getStringValue());
        logSeparator();

        String location = p.getStringData();
        if (historyListener != null) {
            historyListener.onReceiveLocation(p.getAction(), location);
        }
    }

    /**
     * Parses every entry as an int and logs each value. The first unparsable entry is reported and
     * ends the method, so historyListener gets the complete array or nothing. Example: ["120",
     * "0x5"] logs values[0]: 120 and then reports "0x5", because Integer.parseInt does not accept
     * a hex prefix.
     */
    public final void processHistoryMiddleAxleWeight2(Packet p) {
        logSeparator();
        logger.d("processHistoryMiddleAxleWeight(%s)", p.getFunction().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            // j always equals i here, because every failure returns at once, so data is completely
            // filled whenever the listener is reached.
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                    logger.d("values[%d]: %d", j - 1, data[j - 1]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }

            if (historyListener != null) {
                historyListener.onReceiveMiddleAxleWeight(data);
            }
        }
    }

    /**
     * Decodes the payload strings as EUC-KR and forwards them unchanged. This text handler does no
     * numeric check and never calls invalidDataListener; a null array simply ends the method.
     */
    public final void processSensorSettingPageStringLoadCell6Tractor(Packet p) {
        logSeparator();
        logger.d("processSensorSettingPageStringLoadCell6Tractor(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData("EUC-KR");
        if (array != null) {
            if (sensorSettingPageListener != null) {
                sensorSettingPageListener.onReceiveStringLoadCell6Tractor(array);
            }
        }
    }

    /**
     * Same EUC-KR forwarding as the tractor variant, for command
     * SensorSettingPageStringLoadCell6Trailer. No action value is passed, only the string array.
     */
    public final void processSensorSettingPageStringLoadCell6Trailer(Packet p) {
        logSeparator();
        logger.d("processSensorSettingPageStringLoadCell6Trailer(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData("EUC-KR");
        if (array != null) {
            if (sensorSettingPageListener != null) {
                sensorSettingPageListener.onReceiveStringLoadCell6Trailer(array);
            }
        }
    }

    /**
     * processData sends all nine SensorSettingPageStringAxle1..9SpringSingle codes here. Only the
     * decoded strings reach the listener, so the callback itself does not say which axle code
     * arrived.
     */
    public final void processSensorSettingPageStringSpringSingle(Packet p) {
        logSeparator();
        logger.d("processSensorSettingPageStringSpringSingle(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData("EUC-KR");
        if (array != null) {
            if (sensorSettingPageListener != null) {
                sensorSettingPageListener.onReceiveStringSpringSingle(array);
            }
        }
    }

    /**
     * Shared by the nine Axle1..9SpringSingle2Stage string codes. It decodes the strings as EUC-KR
     * and forwards them when both the array and the listener are present.
     */
    public final void processSensorSettingPageStringSpringSingle2Stage(Packet p) {
        logSeparator();
        logger.d("processSensorSettingPageStringSpringSingle2Stage(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData("EUC-KR");
        if (array != null) {
            if (sensorSettingPageListener != null) {
                sensorSettingPageListener.onReceiveStringSpringSingle2Stage(array);
            }
        }
    }

    /**
     * Shared by the nine Axle1..9SpringTandem string codes. It uses the same EUC-KR forwarding as
     * the other string pages, without an action argument.
     */
    public final void processSensorSettingPageStringSpringTandem(Packet p) {
        logSeparator();
        logger.d("processSensorSettingPageStringSpringTandem(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData("EUC-KR");
        if (array != null) {
            if (sensorSettingPageListener != null) {
                sensorSettingPageListener.onReceiveStringSpringTandem(array);
            }
        }
    }

    /**
     * Parses the status entries as ints, all or nothing, before calling
     * axleWeightListener.onReceiveLiftAxleStatus. Example: ["1", "0", "1"] is delivered as {1, 0,
     * 1}, while ["1", "on"] reports invalid data and delivers nothing.
     */
    public final void processLiftAxleStatus(Packet p) {
        logSeparator();
        logger.d("processLiftAxleStatus(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }

            if (axleWeightListener != null) {
                axleWeightListener.onReceiveLiftAxleStatus(data);
            }
        }
    }

    /**
     * Axle error codes are parsed all or nothing and forwarded to axleWeightListener. An entry
     * beyond the int range, such as "3000000000", makes Integer.parseInt throw, so it is reported
     * as invalid.
     */
    public final void processWeightReportAxleError(Packet p) {
        logSeparator();
        logger.d("processWeightReportAxleError(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }

            if (axleWeightListener != null) {
                axleWeightListener.onReceiveAxleError(data);
            }
        }
    }

    /**
     * Axle weights go to axleWeightListener.onReceiveAxleWeight. "-150" parses because
     * Integer.parseInt accepts a sign, but "150.0" or " 150" is reported as invalid.
     */
    public final void processWeightReportAxleWeight(Packet p) {
        logSeparator();
        logger.d("processWeightReportAxleWeight(%s)", p.getCommand().getStringValue());
        logSeparator();

        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }

            if (axleWeightListener != null) {
                axleWeightListener.onReceiveAxleWeight(data);
            }
        }
    }

    /**
     * The modem text is trimmed of surrounding whitespace and passed with the action. There is no
     * format check, so any text is accepted.
     */
    public final void processModemInfo(Packet p) {
        logSeparator();
        logger.d("processModemInfo(%s)", p.getCommand().getStringValue());
        logSeparator();

        String info = p.getStringData().trim();
        if (modemInfoListener != null) {
            modemInfoListener.onReceiveModemInfo(p.getAction(), info);
        }
    }

    /**
     * The configuration text is trimmed and forwarded with the action, without parsing. The trim
     * runs before the listener check, so it runs even when nobody is listening.
     */
    public final void processUserConfig01(Packet p) {
        logSeparator();
        logger.d("processUserConfig01(%s)", p.getCommand().getStringValue());
        logSeparator();

        String config = p.getStringData().trim();
        if (userConfigListener != null) {
            userConfigListener.onReceiveUserConfig01(p.getAction(), config);
        }
    }

    /**
     * A null or empty payload is ignored without any report. A number is treated as a flag where
     * only 1 counts as true, so "000001" gives true and "000002" or "0" gives false; unparsable
     * text is reported instead.
     */
    public final void processNetworkModuleAutoSetSensorLink(Packet p) {
        logSeparator();
        logger.d("processNetworkModuleAutoSetSensorLink(%s)", p.getFunction().getStringValue());
        logSeparator();

        String data = p.getStringData();
        if (data != null && !data.isEmpty()) {
            int value;
            try {
                value = Integer.parseInt(data);
            }
            catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                }
                return;
            }

            if (networkModuleListener != null) {
                networkModuleListener.onReceiveAutoSetSensorLink(value == 1);
            }
        }
    }

    /**
     * The reply payload is not read. Receiving the frame under function NetworkModuleCalWeight is
     * itself reported as success (true).
     */
    public final void processNetworkModuleCalWeight(Packet p) {
        logSeparator();
        logger.d("processNetworkModuleCalWeight(%s)", p.getFunction().getStringValue());
        logSeparator();

        if (networkModuleListener != null) {
            networkModuleListener.onReceiveCalWeight(true);
        }
    }

    /**
     * As with CalWeight, the arrival of the frame is reported as true and the payload is ignored.
     */
    public final void processNetworkModuleCalcLoadCellWeight(Packet p) {
        logSeparator();
        logger.d("processNetworkModuleCalcLoadCellWeight(%s)", p.getFunction().getStringValue());
        logSeparator();

        if (networkModuleListener != null) {
            networkModuleListener.onReceiveCalcLoadCellWeight(true);
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleAlgorithm lands here. Each entry must be a plain decimal
     * int: "-3" and "+3" pass, while " 3" or "3.0" is reported and ends the method.
     */
    public final void processUnitWeightSpringSingleAxleAlgorithm2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleAlgorithm(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleAlgorithm lands here. It follows the same all-or-nothing int
     * check, with the first bad entry reported using the frame's action and command code.
     */
    public final void processUnitWeightAirPushAxleAlgorithm2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleAlgorithm(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupSensorCount lands here. If getStringArrayData returns an
     * empty array, the loop does nothing and no report is made.
     */
    public final void processUnitWeightLoadCellGroupSensorCount2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensorCount(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupWeightError lands here. Each weight error entry must fit in
     * an int; the first one that does not is reported.
     */
    public final void processUnitWeightLoadCellGroupWeightError2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupWeightError(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupSumRealAdc lands here. A null array skips all checks, because
     * the loop only runs inside the null test.
     */
    public final void processUnitWeightLoadCellGroupSumRealAdc2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSumRealAdc(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupSensorTotalAmount lands here. It runs the same integer check,
     * stopping at the first failure.
     */
    public final void processUnitWeightLoadCellGroupSensorTotalAmount2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensorTotalAmount(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleWeightError lands here, despite the method's shortened
     * name. Failure handling matches the other integer handlers.
     */
    public final void processUnitWeightSpringSingleAxlWeightError2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxlWeightError(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleWeightError lands here. Entries are checked with
     * Integer.parseInt in order, and the first failure stops the method.
     */
    public final void processUnitWeightSpringTandemAxleWeightError2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleWeightError(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Integer.parseInt(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleVb lands here. Double.parseDouble trims surrounding
     * whitespace and accepts forms such as "1e3", "NaN" or "2.5f", so those count as valid, while
     * "1,5" is reported.
     */
    public final void processUnitWeightSpringTandemAxleVb(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleVb(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            double[] data = new double[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Double.parseDouble(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleVc lands here. It uses the same double parsing as Vb,
     * including its acceptance of exponent and special values.
     */
    public final void processUnitWeightSpringTandemAxleVc(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleVc(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        if (array != null) {
            double[] data = new double[array.length];
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    data[j++] = Double.parseDouble(array[i]);
                }
                catch (Exception e) {
                    if (invalidDataListener != null) {
                        invalidDataListener.onInvalidData(p.getAction(), p.getCommandCode());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Expects a single integer. A null or empty payload returns without a report, a value such as
     * "12.5" is reported as invalid, and anything else is logged and sent to
     * axleWeightListener.onReceiveCarPayloadWeight.
     */
    public final void handleWeightReportCarPayloadWeight(Packet frame) {
        logSeparator();
        logger.d("processWeightReportCarPayloadWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;

        int number;

        try {
            number = Integer.parseInt(value);
            logger.d("value: %d", number);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (axleWeightListener != null)
            axleWeightListener.onReceiveCarPayloadWeight(number);
    }

    /**
     * Same single-integer pattern, sent to axleWeightListener.onReceiveCarZeroPayloadWeight.
     * Example: "000450" parses to 450 and is logged as "value: 450".
     */
    public final void handleWeightReportCarZeroPayloadWeight(Packet frame) {
        logSeparator();
        logger.d("processWeightReportCarZeroPayloadWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;

        int number;

        try {
            number = Integer.parseInt(value);
            logger.d("value: %d", number);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (axleWeightListener != null)
            axleWeightListener.onReceiveCarZeroPayloadWeight(number);
    }

    /**
     * Single integer error value for the car payload. Unlike the weight variants it is not logged
     * after parsing; empty input is ignored and bad input is reported.
     */
    public final void handleWeightReportCarPayloadError(Packet frame) {
        logSeparator();
        logger.d("processWeightReportCarPayloadError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;


        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (axleWeightListener != null)
            axleWeightListener.onReceiveCarPayloadError(number);
    }

    /**
     * The zero-payload error follows the same rules: it is skipped when empty, reported when
     * non-numeric, and otherwise forwarded without logging.
     */
    public final void handleWeightReportCarZeroPayloadError(Packet frame) {
        logSeparator();
        logger.d("processWeightReportCarZeroPayloadError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;


        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (axleWeightListener != null)
            axleWeightListener.onReceiveCarZeroPayloadError(number);
    }

    /**
     * The total car weight is parsed, logged and forwarded. A leading '+' such as "+900" is
     * accepted by Integer.parseInt.
     */
    public final void handleWeightReportCarTotalWeight(Packet frame) {
        logSeparator();
        logger.d("processWeightReportCarTotalWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;

        int number;

        try {
            number = Integer.parseInt(value);
            logger.d("value: %d", number);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (axleWeightListener != null)
            axleWeightListener.onReceiveCarTotalWeight(number);
    }

    /**
     * The total error value uses the same single-integer rules as the other car reports, without a
     * log line for the value.
     */
    public final void handleWeightReportCarTotalError(Packet frame) {
        logSeparator();
        logger.d("processWeightReportCarTotalError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;

        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (axleWeightListener != null)
            axleWeightListener.onReceiveCarTotalError(number);
    }

    /**
     * Command UnitWeightSpringSingleAxleFullAdcSum lands here. The for-each loop fills numberArray
     * in step with the entries until the first failure returns.
     */
    public final void handleUnitWeightSpringSingleAxleFullAdcSum(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleFullAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleEmptyAdcSum lands here. It runs the same integer check as
     * FullAdcSum, so ADC sums beyond the int range are reported as invalid.
     */
    public final void handleUnitWeightSpringSingleAxleEmptyAdcSum(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleEmptyAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleEmptyWeightAxle lands here. Each entry goes through
     * Integer.parseInt, and the first failure reports the frame and returns.
     */
    public final void handleUnitWeightSpringSingleAxleEmptyWeightAxle(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleEmptyWeightAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleCorrectionFactor lands here, parsing doubles. "0.98" and
     * "9.8E-1" both pass; "0.98x" is reported.
     */
    public final void handleUnitWeightSpringSingleAxleCorrectionFactor(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleCorrectionFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        double[] value = new double[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String str : stringArray) {
            try {
                double number = Double.parseDouble(str);
                value[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleAxleWeight lands here. It performs an integer check of
     * every entry, stopping at the first bad one.
     */
    public final void handleUnitWeightSpringSingleAxleAxleWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleAxleIndex lands here. Index entries must be plain
     * integers; "1.0" would be reported as invalid.
     */
    public final void handleUnitWeightSpringSingleAxleAxleIndex(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleAxleIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleFa lands here, parsing doubles with the same lenient rules as
     * the other factor handlers.
     */
    public final void handleUnitWeightAirPushAxleFa(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleFa(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        double[] numberArray = new double[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String str : stringArray) {
            try {
                double number = Double.parseDouble(str);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleEmptyAdcSum lands here, running the integer check on each
     * entry.
     */
    public final void handleUnitWeightAirPushAxleEmptyAdcSum(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleEmptyAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleEmptyWeight lands here, checking the integers in order until
     * one fails.
     */
    public final void handleUnitWeightAirPushAxleEmptyWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleEmptyWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleAxleWeight lands here, using the same integer check as the
     * other axle weights.
     */
    public final void handleUnitWeightAirPushAxleAxleWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleAxleIndex lands here; the first entry that is not an integer is
     * reported.
     */
    public final void handleUnitWeightAirPushAxleAxleIndex(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleAxleIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleAutoZero lands here, with an integer check whose failure uses
     * the action and command code.
     */
    public final void handleUnitWeightAirPushAxleAutoZero(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleAutoZero(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        int[] numberArray = new int[stringArray.length];
        int i = 0;

        // 값의 형식만 검증하며, 변환 결과는 전달하지 않음.
        for (String value : stringArray) {
            try {
                int number = Integer.parseInt(value);
                numberArray[i++] = number;
            } catch (Exception e) {
                if (invalidDataListener != null)
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }
        }
    }

    /**
     * Returns before parsing when historyListener is null, so with no history listener even a
     * malformed count goes unreported. With a listener, null or empty payloads are not
     * pre-checked: Integer.parseInt throws for them, so they are reported as invalid.
     */
    public final void handleAxleCount(Packet frame) {
        logSeparator();
        logger.d("processAxleCount(%s)", frame.getFunction().getStringValue());
        logSeparator();

        if (null == historyListener)
            return;

        String value = frame.getStringData();
        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        // The action goes along with the count, so the listener can tell request types apart.
        historyListener.onReceiveAxleCount(frame.getAction(), number);
    }

    /**
     * Success is reported as true as soon as this function frame is dispatched; the payload is
     * never examined.
     */
    public final void handleNetworkModuleHistoryWriteToFlash(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleHistoryWriteToFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // 응답에 할당된 상수 값이 없어서 별도의 작업을 하지 않음.

        if (networkModuleListener != null)
            networkModuleListener.onReceiveHistoryWriteToFlash(true);
    }

    /**
     * Reads a single integer where only 1 means true. Example: "1" gives true, while "0" or "2"
     * gives false. Empty input is ignored and text such as "ok" is reported as invalid.
     */
    public final void handleNetworkModuleHistoryRestoreFromFlash(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleHistoryRestoreFromFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;


        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (networkModuleListener != null)
            networkModuleListener.onReceiveHistoryRestoreFromFlash((1 == number));
    }

    /**
     * Same flag decoding as HistoryRestoreFromFlash, sent to onReceiveNetworkModuleClearFlashAll.
     */
    public final void handleNetworkModuleClearFlashAll(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleClearFlashAll(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;


        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (networkModuleListener != null)
            networkModuleListener.onReceiveNetworkModuleClearFlashAll((1 == number));
    }

    /**
     * The arrival of the reply is reported as true; nothing from the payload is used.
     */
    public final void handleNetworkModuleReadCarSelectFromFlash(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleReadCarSelectFromFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // 응답에 할당된 값이 없어서 별도의 작업을 수행하지 않음.

        if (networkModuleListener != null)
            networkModuleListener.onReceiveReadCarSelectFromFlash(true);
    }

    /**
     * An integer flag where only 1 gives true, with the usual silent skip for empty payloads.
     */
    public final void handleNetworkModuleResetZeroPayload(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleResetZeroPayload(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;


        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        if (networkModuleListener != null)
            networkModuleListener.onReceiveNetworkModuleResetZeroPayload((1 == number));
    }

    /**
     * Like the other payload-free acknowledgements, this reports true unconditionally.
     */
    public final void handleNetworkModuleSetParameter(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleSetParameter(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // 응답에 할당된 값이 없어서 별도의 작업을 수행하지 않음.

        if (networkModuleListener != null)
            networkModuleListener.onReceiveSetParameter(true);
    }

    /**
     * Error reports carry no parsed payload; only the matching errorListener method is called.
     */
    public final void handleErrorReportCheckSumError(Packet frame) {
        logSeparator();
        logger.d("processErrorReportCheckSumError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        if (errorListener != null)
            errorListener.onReceiveCheckSumError();
    }

    /**
     * The client connection error is forwarded without reading the payload.
     */
    public final void handleErrorReportClientConnectionError(Packet frame) {
        logSeparator();
        logger.d("processErrorReportClientConnectionError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        if (errorListener != null)
            errorListener.onReceiveClientConnectionError();
    }

    /**
     * Marks the bond key as missing and ends the connecting state, but connected is left as it is.
     * The toast key is sent before onBluetoothBondKeyMissing. The flag stays set until an enabled
     * encryption event or clearBondKeyMissing.
     */
    public final void onBondKeyMissing(BondKeyMissingEvent event) {
        bondKeyMissing = true;
        connecting = false;
        logger.e("블루투스 본딩 키 손실: " + event.address + " / " + event.name);
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onGetToastMessageKey("bluetooth_bond_key_missing");
            bluetoothEventListener.onBluetoothBondKeyMissing(event.address);
        }
    }

    /**
     * Only an event with enabled true clears bondKeyMissing and notifies the listener. A disabled
     * event is logged and otherwise ignored, so the flag keeps its value. event.name is what gets
     * logged as the address and passed to the listener.
     */
    public final void onEncryptionChange(NamedFlag event) {
        logger.d("블루투스 암호화 변경: address=%s, enabled=%s", event.name, event.enabled);
        if (event.enabled) {
            bondKeyMissing = false;
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onGetToastMessageKey("bluetooth_encryption_restored");
                bluetoothEventListener.onBluetoothEncryptionRestored(event.name);
            }
        }
    }

    /**
     * Registers one observer on each of the seven transport LiveData streams, each casting the
     * emitted value to its event type and forwarding it. LiveData.observeForever has to run on the
     * main thread, which is why initialize reaches this method through
     * scheduleRefreshOnMainThread. The static connection must be non-null here.
     */
    public final void observeBluetoothData() {
        // Detaching first keeps a repeated call from leaving two observers on one stream, which
        // would run every handler twice per event. On the main thread this removal happens
        // directly, with no latch wait.
        detachObservers(connection);

        // Each cast assumes the stream emits the matching event class; any other value type would
        // throw ClassCastException inside the observer.
        stateChangeObserver = value -> onStateChange((StateHolder) value);
        connection.getStateData().observeForever(stateChangeObserver);

        // Data arriving through this stream and data arriving through onReceiveData both end in
        // the synchronized processData, so chunks from the two paths never interleave.
        receivedDataObserver = value -> onDataReceived((ReceivedDataEvent) value);
        connection.getReceivedData().observeForever(receivedDataObserver);

        connectionFailedObserver = value -> onConnectFailed((ConnectionFailedEvent) value);
        connection.getConnectionFailedData().observeForever(connectionFailedObserver);

        connectionLostObserver = value -> onConnectionLost((ConnectionLostEvent) value);
        connection.getConnectionLostData().observeForever(connectionLostObserver);

        deviceInfoObserver = value -> onDeviceNameReceived((StringPair) value);
        connection.getDeviceInfoData().observeForever(deviceInfoObserver);

        bondKeyMissingObserver = value -> onBondKeyMissing((BondKeyMissingEvent) value);
        connection.getBondKeyMissingData().observeForever(bondKeyMissingObserver);

        encryptionChangeObserver = value -> onEncryptionChange((NamedFlag) value);
        connection.getEncryptionChangeData().observeForever(encryptionChangeObserver);
    }


    /**
     * Command UnitWeightSpringSingleAxleLinearFactor lands here. The try surrounds the whole loop,
     * so the first failing entry ends the parse just as in the per-entry variants.
     */
    public final void processUnitWeightSpringSingleAxleLinearFactor(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleLinearFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            double[] values = new double[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Double.parseDouble(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightSpringSingleAxleFullWeightAxle lands here, with an integer check of every
     * entry.
     */
    public final void processUnitWeightSpringSingleAxleFullWeightAxle(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleFullWeightAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightSpringSingleAxleMiddleWeightAxle lands here, rejecting non-integer entries
     * through invalidDataListener.
     */
    public final void processUnitWeightSpringSingleAxleMiddleWeightAxle(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleMiddleWeightAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightSpringSingleAxleMiddleAdcSum lands here, with the same single try around
     * the loop.
     */
    public final void processUnitWeightSpringSingleAxleMiddleAdcSum(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleMiddleAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightSpringSingleAxleSensor1ChIndex lands here, requiring integer channel
     * indexes.
     */
    public final void processUnitWeightSpringSingleAxleSensor1ChIndex(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleSensor1ChIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightSpringSingleAxleSensor2ChIndex lands here, checked the same way as
     * Sensor1ChIndex.
     */
    public final void processUnitWeightSpringSingleAxleSensor2ChIndex(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleSensor2ChIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Load-cell group errors are parsed as ints and, only if all succeed, passed to
     * axleWeightListener.onReceiveLcgError. An empty array would be delivered as an empty int[].
     */
    public final void processWeightReportLcgError(Packet frame) {
        logSeparator();
        logger.d("processWeightReportLcgError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            if (axleWeightListener != null) {
                axleWeightListener.onReceiveLcgError(values);
            }
        }
    }

    /**
     * Load-cell group weights follow the same all-or-nothing rule and go to onReceiveLcgWeight.
     */
    public final void processWeightReportLcgWeight(Packet frame) {
        logSeparator();
        logger.d("processWeightReportLcgWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            if (axleWeightListener != null) {
                axleWeightListener.onReceiveLcgWeight(values);
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleFullAdcSum lands here, with an integer check and no listener
     * call.
     */
    public final void processUnitWeightAirPushAxleFullAdcSum(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleFullAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightAirPushAxleFullWeight lands here, with an integer check of each entry.
     */
    public final void processUnitWeightAirPushAxleFullWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleFullWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightAirPushAxleMiddleAdcSum lands here, with the same integer check.
     */
    public final void processUnitWeightAirPushAxleMiddleAdcSum(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleMiddleAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightAirPushAxleFd lands here, using double parsing that accepts exponent
     * notation.
     */
    public final void processUnitWeightAirPushAxleFd(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleFd(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            double[] values = new double[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Double.parseDouble(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightAirPushAxleFc lands here, with double parsing; a bad entry is reported
     * with the action and command code.
     */
    public final void processUnitWeightAirPushAxleFc(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleFc(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            double[] values = new double[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Double.parseDouble(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Command UnitWeightAirPushAxleFb lands here, with the same double check as Fc and Fd.
     */
    public final void processUnitWeightAirPushAxleFb(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleFb(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            double[] values = new double[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Double.parseDouble(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Parsed ADC values go to adcListener.onReceiveAdc only after every entry converts. Example:
     * ["512", "-20"] becomes {512, -20}.
     */
    public final void processSensorCanBufferAdc(Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferAdc(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            if (adcListener != null) {
                adcListener.onReceiveAdc(values);
            }
        }
    }

    /**
     * Int values for the axle-link algorithm. A single bad entry means axleSettingListener hears
     * nothing for this frame.
     */
    public final void processFlashCarSelectAxleLinkAlgorithm(Packet frame) {
        logSeparator();
        logger.d("processFlashCarSelectAxleLinkAlgorithm(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            // Delivered only after the whole array parsed; no action value accompanies it.
            if (axleSettingListener != null) {
                axleSettingListener.onReceiveAxleLinkAlgorithm(values);
            }
        }
    }

    /**
     * Correction factors are parsed as doubles and sent to axleSettingListener without the action.
     * "1.05" and "1e0" both pass.
     */
    public final void processFlashCarSelectAxleLinkCorrectionFactor(Packet frame) {
        logSeparator();
        logger.d("processFlashCarSelectAxleLinkCorrectionFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            double[] values = new double[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Double.parseDouble(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            if (axleSettingListener != null) {
                axleSettingListener.onReceiveAxleLinkCorrectionFactor(values);
            }
        }
    }

    /**
     * processData reaches this through the enum case FlashCarSelectAxleLinkUniteWeight. Integer
     * unit weights go to onReceiveAxleLinkUnitWeight.
     */
    public final void processFlashCarSelectAxleLinkUnitWeight(Packet frame) {
        logSeparator();
        logger.d("processFlashCarSelectAxleLinkUnitWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            if (axleSettingListener != null) {
                axleSettingListener.onReceiveAxleLinkUnitWeight(values);
            }
        }
    }

    /**
     * Unlike the other axle-link handlers, this one passes the action together with the int array.
     */
    public final void processFlashCarSelectAxleLinkAxle(Packet frame) {
        logSeparator();
        logger.d("processFlashCarSelectAxleLinkAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            if (axleSettingListener != null) {
                axleSettingListener.onReceiveAxleLinkAxle(frame.getAction(), values);
            }
        }
    }

    /**
     * Suspension values are parsed as ints and forwarded with the action.
     */
    public final void processFlashCarSelectAxleSuspension(Packet frame) {
        logSeparator();
        logger.d("processFlashCarSelectAxleSuspension(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();
        if (stringArray != null) {
            int[] values = new int[stringArray.length];
            try {
                int index = 0;
                for (String value : stringArray) {
                    values[index++] = Integer.parseInt(value);
                }
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

            if (axleSettingListener != null) {
                axleSettingListener.onReceiveAxleSuspension(frame.getAction(), values);
            }
        }
    }

    /**
     * Reports a successful calibration write as soon as the frame arrives; the payload is not
     * examined.
     */
    public final void processNetworkModuleWriteCalibrationToFlash(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleWriteCalibrationToFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        if (networkModuleListener != null) {
            networkModuleListener.onReceiveWriteCalibrationToFlash(true);
        }
    }

    /**
     * An integer flag where 1 means success. An empty payload is silently dropped and non-numeric
     * text is reported.
     */
    public final void processNetworkModuleWriteCarSelectToFlash(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleWriteCarSelectToFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringData);
        } catch (Exception e) {
            if (invalidDataListener != null) {
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        if (networkModuleListener != null) {
            networkModuleListener.onReceiveWriteCarSelectToFlash(value == 1);
        }
    }

    /**
     * Same flag decoding as WriteCarSelectToFlash, sent to
     * onReceiveNetworkModuleWriteEquipmentInfoToFlash.
     */
    public final void processNetworkModuleWriteEquipmentInfoToFlash(Packet frame) {
        logSeparator();
        logger.d("processNetworkModuleWriteEquipmentInfoToFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringData);
        } catch (Exception e) {
            if (invalidDataListener != null) {
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        if (networkModuleListener != null) {
            networkModuleListener.onReceiveNetworkModuleWriteEquipmentInfoToFlash(value == 1);
        }

    }

    /**
     * Same payload rules as processNetworkModuleWriteCarSelectToFlash. Null or empty is ignored,
     * non-numeric is reported as invalid, and only 1 reaches printOutListener as true.
     */
    public final void processPrinterPrintOut(Packet frame) {
        logSeparator();
        logger.d("processPrinterPrintOut(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringData);
        } catch (Exception e) {
            if (invalidDataListener != null) {
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        if (printOutListener != null) {
            printOutListener.onReceivePrintOut(value == 1);
        }
    }

    /**
     * The packet-version error has no payload handling and only calls errorListener.
     */
    public final void processErrorReportPacketVersionError(Packet frame) {
        logSeparator();
        logger.d("processErrorReportPacketVersionError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        if (errorListener != null) {
            errorListener.onReceivePacketVersionError();
        }
    }

    /**
     * Posts the work even when already on the main thread, so observeBluetoothData runs after the
     * current call returns. initialize therefore completes, including allocating receiveBuffer,
     * before the observers exist.
     */
    public final void scheduleRefreshOnMainThread() {
        HandlerCompat.createAsync(Looper.getMainLooper())
                .post(this::observeBluetoothData);
    }

    /**
     * On a missing transport it reports through bluetoothEventListener.onError, not through the
     * callback argument, and nothing is sent. Otherwise the callback is handed to the transport,
     * which decides when to call it.
     */
    public final void writeData(byte[] data, ErrorListener callback) {
        if (connection == null) {
            logger.e("writeData() -> serialService is null");
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onError(new IllegalStateException("시리얼 서비스가 초기화되지 않았습니다"));
            }
            return;
        }

        connection.write(data, callback);
    }

	/**
	 * Back-ADC values are parsed as ints and, only when every entry converts, delivered to
	 * adcListener.onReceiveBackAdc.
	 */
	public final void handleSensorCanBufferBackAdc(Packet response) {
		logSeparator();
		logger.d("processSensorCanBufferBackAdc(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] adcBackArray = new int[strArray.length];
		int backAdcIndex = 0;

		try {
			for (String adcStr : strArray) {
				int val = Integer.parseInt(adcStr);

				adcBackArray[backAdcIndex++] = val;
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveBackAdc(adcBackArray);
	}

	/**
	 * Command UnitWeightAirPushAxleMiddleWeight lands here, with an integer check and no listener
	 * call.
	 */
	public final void handleUnitWeightAirPushAxleMiddleWeight(Packet response) {
		logSeparator();
		logger.d("processUnitWeightAirPushAxleMiddleWeight(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Command UnitWeightSpringSingleAxleSensor3ChIndex lands here, requiring integer channel
	 * indexes.
	 */
	public final void handleUnitWeightSpringSingleAxleSensor3ChIndex(Packet response) {
		logSeparator();
		logger.d("processUnitWeightSpringSingleAxleSensor3ChIndex(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * A single integer forwarded with the action to onReceiveAxleTotalAmount. Empty input returns
	 * quietly and the parsed value is logged.
	 */
	public final void handleFlashCarSelectAxleTotalAmount(Packet response) {
		logSeparator();
		logger.d("processFlashCarSelectAxleTotalAmount(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String strArray = response.getStringData();

		if(strArray == null || strArray.isEmpty()) return;

		int value;

		try {
			value = Integer.parseInt(strArray);

			logger.d("value: %d", value);
		} catch (Exception e) {
			if (invalidDataListener != null)
				invalidDataListener.onInvalidData(response.getAction(), response
						.getCommandCode());
			return;
		}

		if(axleSettingListener != null) axleSettingListener.onReceiveAxleTotalAmount(response.getAction(), value);
	}

	/**
	 * Back counts are parsed as ints and sent to adcListener.onReceiveBackCount when all entries
	 * convert.
	 */
	public final void handleSensorCanBufferBackCount(Packet response) {
		logSeparator();
		logger.d("processSensorCanBufferBackCount(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] backCountArray = new int[strArray.length];
		int backCountIndex = 0;

		try {
			for (String adcStr : strArray) {
				int val = Integer.parseInt(adcStr);

				backCountArray[backCountIndex++] = val;
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveBackCount(backCountArray);
	}

	/**
	 * Command UnitWeightAirPushAxleSensor1Index lands here, checking integer indexes.
	 */
	public final void handleUnitWeightAirPushAxleSensor1Index(Packet response) {
		logSeparator();
		logger.d("processUnitWeightAirPushAxleSensor1Index(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Command UnitWeightSpringSingleAxleSensor4ChIndex lands here, with the same check as the
	 * other channel-index handlers.
	 */
	public final void handleUnitWeightSpringSingleAxleSensor4ChIndex(Packet response) {
		logSeparator();
		logger.d("processUnitWeightSpringSingleAxleSensor4ChIndex(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Algorithm codes for the load-cell group link are parsed as ints and sent to
	 * axleSettingListener without the action.
	 */
	public final void handleFlashCarSelectLcgLinkAlgorithm(Packet response) {
		logSeparator();
		logger.d("processFlashCarSelectLcgLinkAlgorithm(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(axleSettingListener != null) axleSettingListener.onReceiveLcgLinkAlgorithm(value);
	}

	/**
	 * Calibration span values are doubles. "1.25E2" parses as 125.0, and the full array goes to
	 * adcListener.onReceiveCalSpan.
	 */
	public final void handleSensorCanBufferCalSpan(Packet response) {
		logSeparator();
		logger.d("processSensorCanBufferCalSpan(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		double[] value = new double[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Double.parseDouble(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveCalSpan(value);
	}

	/**
	 * Command UnitWeightAirPushAxleSensor2Index lands here, with an integer check.
	 */
	public final void handleUnitWeightAirPushAxleSensor2Index(Packet response) {
		logSeparator();
		logger.d("processUnitWeightAirPushAxleSensor2Index(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Command UnitWeightSpringSingleAxleSensorCount lands here, with an integer check.
	 */
	public final void handleUnitWeightSpringSingleAxleSensorCount(Packet response) {
		logSeparator();
		logger.d("processUnitWeightSpringSingleAxleSensorCount(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Load-cell group link unit weights are parsed as ints and forwarded to axleSettingListener.
	 */
	public final void handleFlashCarSelectLcgLinkUnitWeight(Packet response) {
		logSeparator();
		logger.d("processFlashCarSelectLcgLinkUnitWeight(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(axleSettingListener != null) axleSettingListener.onReceiveLcgLinkUnitWeight(value);
	}

	/**
	 * Calibration zero values are doubles, parsed like CalSpan and forwarded to onReceiveCalZero.
	 */
	public final void handleSensorCanBufferCalZero(Packet response) {
		logSeparator();
		logger.d("processSensorCanBufferCalZero(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		double[] value = new double[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Double.parseDouble(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveCalZero(value);
	}

	/**
	 * Command UnitWeightAirPushAxleSensorCount lands here, with an integer check.
	 */
	public final void handleUnitWeightAirPushAxleSensorCount(Packet response) {
		logSeparator();
		logger.d("processUnitWeightAirPushAxleSensorCount(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Command UnitWeightSpringSingleAxleSensorTotalAmount lands here, with an integer check.
	 */
	public final void handleUnitWeightSpringSingleAxleSensorTotalAmount(Packet response) {
		logSeparator();
		logger.d("processUnitWeightSpringSingleAxleSensorTotalAmount(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * A single integer total for load-cell groups, forwarded without the action. Empty payloads
	 * are skipped without a report.
	 */
	public final void handleFlashCarSelectLcgTotalAmount(Packet response) {
		logSeparator();
		logger.d("processFlashCarSelectLcgTotalAmount(%s)", response
				.getCommand().getStringValue());
		logSeparator();
		int value;

		String strArray = response.getStringData();

		if(strArray == null || strArray.isEmpty()) return;

		try {
			value = Integer.parseInt(strArray);
		} catch (Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(axleSettingListener != null) axleSettingListener.onReceiveLcgTotalAmount(value);
	}

	/**
	 * CAN error-flag values are parsed as ints and passed to adcListener.onReceiveCanEf.
	 */
	public final void handleSensorCanBufferCanEf(Packet response) {
		logSeparator();
		logger.d("processSensorCanBufferCanEf(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveCanEf(value);
	}

	/**
	 * Command UnitWeightAirPushAxleSensorTotalAmount lands here, with an integer check.
	 */
	public final void handleUnitWeightAirPushAxleSensorTotalAmount(Packet response) {
		logSeparator();
		logger.d("processUnitWeightAirPushAxleSensorTotalAmount(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Command UnitWeightSpringSingleAxleSumRealAdc lands here, with an integer check.
	 */
	public final void handleUnitWeightSpringSingleAxleSumRealAdc(Packet response) {
		logSeparator();
		logger.d("processUnitWeightSpringSingleAxleSumRealAdc(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Sensor link channels are parsed as ints and passed to
	 * axleSettingListener.onReceiveSensorLinkChannel.
	 */
	public final void handleFlashCarSelectSensorLinkChannel(Packet response) {
		logSeparator();
		logger.d("processFlashCarSelectSensorLinkChannel(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(axleSettingListener != null) axleSettingListener.onReceiveSensorLinkChannel(value);
	}

	/**
	 * Channel numbers from the sensor CAN buffer are parsed as ints and sent to
	 * adcListener.onReceiveCh.
	 */
	public final void handleSensorCanBufferCh(Packet response) {
		logSeparator();
		logger.d("processSensorCanBufferCh(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveCh(value);
	}

	/**
	 * Command UnitWeightAirPushAxleSumRealAdc lands here, with an integer check.
	 */
	public final void handleUnitWeightAirPushAxleSumRealAdc(Packet response) {
		logSeparator();
		logger.d("processUnitWeightAirPushAxleSumRealAdc(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];

		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Command UnitWeightSpringSingleAxleVa lands here, parsing doubles.
	 */
	public final void handleUnitWeightSpringSingleAxleVa(Packet response) {
		logSeparator();
		logger.d("processUnitWeightSpringSingleAxleVa(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		double[] value = new double[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Double.parseDouble(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}
	}

	/**
	 * Sensor serial numbers must fit in an int to parse; a value such as "4294967295" is reported
	 * as invalid rather than delivered.
	 */
	public final void handleFlashCarSelectSensorLinkSn(Packet response) {
		logSeparator();
		logger.d("processFlashCarSelectSensorLinkSn(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(axleSettingListener != null) axleSettingListener.onReceiveSensorLinkSn(value);
	}

	/**
	 * Sensor counts are parsed as ints and passed to adcListener.onReceiveCount.
	 */
	public final void handleSensorCanBufferCount(Packet response) {
		logSeparator();
		logger.d("processSensorCanBufferCount(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		if(strArray == null) return;

		int[] value = new int[strArray.length];
		int index = 0;

		try {
			for (String val : strArray) {
				value[index++] = Integer.parseInt(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveCount(value);
	}

    /**
     * 본딩 키 결측 상태 및 결측 알림 억제 플래그 초기화.
     */
    public void clearBondKeyMissing() {
        this.bondKeyMissing = false;
        // connection is static, so this clears suppression on the transport shared by every
        // BriteVioDevice instance; a serial transport only gets the flag reset.
        if (connection instanceof BluetoothConnectionManager) {
            ((BluetoothConnectionManager) connection).clearBondKeyMissingSuppression();
        }
    }

    /**
     * 디바이스 연결 - 디바이스 주소 지정
     *
     * @param address 장치 주소
     */
    public void connect(String address) {

        // address must be non-null, because initialize calls contains on it after it has already
        // detached and destroyed the previous transport.
        initialize(address);
        // connection is null only when initialize found no Bluetooth system feature. The listener
        // has then already been told through onBluetoothNotSupported, and connecting stays false.
        if (connection == null) {
            return;
        }

        // connecting is set before the transport is asked to connect, so a startAndConnect on this
        // instance returns early in the meantime.
        this.connecting = true;
        this.address = address;

        // serial communication device
        if(this.address.contains("/dev/")){
            // The serial settings are fixed: every /dev/ address uses the device name "COM3" and
            // 115200 baud, and deviceName is then read back from the built params.
            ConnectionParams params = ConnectionParams.builder()
                    .address(this.address)
                    .deviceName("COM3")
                    .baudRate(115200)
                    .build();
            this.deviceName = params.getDeviceName();

            connection.connect(params);
            return;
        }

        // Any address without "/dev/" takes the Bluetooth path, so connection must then be a
        // BluetoothConnectionManager; any other transport makes this cast throw ClassCastException.
        BluetoothAdapter bluetoothAdapter = ((BluetoothConnectionManager) connection).getBluetoothAdapter();
        // Bluetooth is not supported
        if (bluetoothAdapter == null) {
            // Clearing connecting lets a later connect or startAndConnect try again once Bluetooth
            // is available.
            this.connecting = false;
            if (this.bluetoothEventListener != null) {
                this.bluetoothEventListener.onBluetoothNotSupported();
            }
            return;
        }

        // Get a BluetoothDevice object for the given Bluetooth hardware address
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.address);
        // BluetoothDevice.getName can return null, for example when the name is not cached. The
        // state callbacks then fall back to address.
        this.deviceName = device.getName();
        // Connect to device
        connection.connect(device);

    }

    /**
     * 장치 접속 끊기
     */
    public void disconnect() {
        // Same as stop: observers are detached, the transport is stopped and both flags are
        // cleared. Unlike the write-error paths, no onDisconnected callback is sent.
        this.stop();
    }

    /**
     * Link values are parsed as ints and passed to adcListener.onReceiveLink. values stays null
     * unless the array exists, and it is only used after a complete parse.
     */
    public final void processSensorCanBufferLink2(Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferLink(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            if (this.adcListener != null) this.adcListener.onReceiveLink(values);
        }
    }

    /**
     * Hardware values are parsed as ints and forwarded to adcListener.onReceiveHw under the same
     * all-or-nothing rule.
     */
    public final void processSensorCanBufferHw2(Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferHw(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            if (this.adcListener != null) this.adcListener.onReceiveHw(values);
        }
    }

    /**
     * Firmware values are parsed as ints and forwarded to adcListener.onReceiveFw only when every
     * entry converts.
     */
    public final void processSensorCanBufferFw2(Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferFw(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            if (this.adcListener != null) this.adcListener.onReceiveFw(values);
        }
    }

    /**
     * Position values are parsed as ints and passed to onReceivePosition.
     */
    public final void processSensorCanBufferPosition2(Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferPosition(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            if (this.adcListener != null) this.adcListener.onReceivePosition(values);
        }
    }

    /**
     * SPI error-flag values are parsed as ints and sent to adcListener.onReceiveSpiEf.
     */
    public final void processSensorCanBufferSpiEf2(Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferSpiEf(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            if (this.adcListener != null) this.adcListener.onReceiveSpiEf(values);
        }
    }

    /**
     * Serial number values go to onReceiveSn after integer parsing. An entry above 2147483647
     * fails and is reported.
     */
    public final void processSensorCanBufferSn2(Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferSn(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            if (this.adcListener != null) this.adcListener.onReceiveSn(values);
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleAlgorithm lands here, with an integer check and the first
     * failure reported.
     */
    public final void processUnitWeightSpringTandemAxleAlgorithm2(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleAlgorithm(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleBackAxleWeight lands here, with an integer check.
     */
    public final void processUnitWeightSpringTandemAxleBackAxleWeight2(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleBackAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleBackAxleIndex lands here, with an integer check.
     */
    public final void processUnitWeightSpringTandemAxleBackAxleIndex2(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleBackAxleIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleCorrectionFactor lands here, with double parsing.
     */
    public final void processUnitWeightSpringTandemAxleCorrectionFactor2(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleCorrectionFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleVb lands here, with double parsing.
     */
    public final void processUnitWeightSpringSingleAxleVb2(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleVb(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightSpringSingleAxleVc lands here, with double parsing.
     */
    public final void processUnitWeightSpringSingleAxleVc2(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleVc(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleX1 lands here, with double parsing.
     */
    public final void processUnitWeightAirPushAxleX12(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleX1(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleY1 lands here, with double parsing.
     */
    public final void processUnitWeightAirPushAxleY12(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleY1(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleX2 lands here, with double parsing.
     */
    public final void processUnitWeightAirPushAxleX22(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleX2(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleY2 lands here, with double parsing.
     */
    public final void processUnitWeightAirPushAxleY22(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleY2(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleX3 lands here, with double parsing.
     */
    public final void processUnitWeightAirPushAxleX32(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleX3(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * processData routes UnitWeightAirPushAxleWeightError here; the log line names it WeightError.
     * Entries are integer-checked.
     */
    public final void processUnitWeightAirPushAxleWeight2(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleWeightError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }
        }
    }

    /**
     * Same int parsing as the sensor handlers, forwarded to
     * axleSettingListener.onReceiveSensorLinkUnitWeight.
     */
    public final void processFlashCarSelectSensorLinkUnitWeight2(Packet frame) {
        logSeparator();
        logger.d("processFlashCarSelectSensorLinkUnitWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            // The listener is read into a local once, so the null check and the call use the same
            // reference.
            AxleSettingListener listener = this.axleSettingListener;
            if (listener != null) listener.onReceiveSensorLinkUnitWeight(values);
        }
    }

    /**
     * A null or empty payload skips everything, so the initial 0 is never delivered. The listener
     * sees only a successfully parsed value.
     */
    public final void processFlashCarSelectSensorLinkTotalAmount2(Packet frame) {
        logSeparator();
        logger.d("processFlashCarSelectSensorLinkTotalAmount(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String result = frame.getStringData();
        int value = 0;
        if (result != null && !result.isEmpty()) {
            try {
                value = Integer.parseInt(result);
            } catch (Exception e) {
                if (this.invalidDataListener != null)
                    this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }

            if (this.axleSettingListener != null) this.axleSettingListener.onReceiveSensorLinkTotalAmount(value);
        }
    }

    /**
     * Empty-state axle weights are parsed as ints and passed with the action to
     * calibrationListener.onReceiveEmptyAxleWeight.
     */
    public final void processFlashEmptyFullCalibrationEmptyAxleWeight2(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationEmptyAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            MeasurementListener listener = this.calibrationListener;
            if (listener != null) listener.onReceiveEmptyAxleWeight(frame.getAction(), values);
        }
    }

    /**
     * Empty-state axle ratios are doubles, forwarded with the action. "0.5" and "5e-1" both pass.
     */
    public final void processFlashEmptyFullCalibrationEmptyAxleRatio2(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationEmptyAxleRatio(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] result = frame.getStringArrayData();
        double[] values = null;
        if (result != null) {
            values = new double[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            MeasurementListener listener = this.calibrationListener;
            if (listener != null) listener.onReceiveEmptyAxleRatio(frame.getAction(), values);
        }
    }

    /**
     * Calibration state is a single integer passed with the action; empty payloads are ignored
     * without a report.
     */
    public final void processFlashEmptyFullCalibrationCalState2(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationCalState(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String result = frame.getStringData();
        int value = 0;
        if (result != null && !result.isEmpty()) {
            try {
                value = Integer.parseInt(result);
            } catch (Exception e) {
                if (this.invalidDataListener != null)
                    this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }

            MeasurementListener listener = this.calibrationListener;
            if (listener != null) listener.onReceiveCalState(frame.getAction(), value);
        }
    }

    /**
     * The date-time text is passed through as is, with the action, and may be null; no format
     * check is made.
     */
    public final void processFlashEmptyFullCalibrationDateTime2(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationDateTime(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String value = frame.getStringData();

        MeasurementListener listener = this.calibrationListener;

        if (listener != null) listener.onReceiveDateTime(frame.getAction(), value);
    }


    /**
     * Command UnitWeightAirPushAxleY3 lands here. The stream stops at the first bad entry, because
     * the NumberFormatException thrown inside mapToDouble propagates out of toArray into the
     * catch.
     */
    public final void processUnitWeightAirPushAxleY32(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleY3(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightAirPushAxleY3 = new double[0];
            try {
                unitWeightAirPushAxleY3 = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleEmptyAdcSum lands here; the stream-based integer check
     * reports the first failing entry.
     */
    public final void processUnitWeightSpringTandemAxleEmptyAdcSum2(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleEmptyAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightSpringTandemAxleEmptyAdcSum = new int[0];
            try {
                unitWeightSpringTandemAxleEmptyAdcSum = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Empty-state load-cell group weights are parsed through a stream and sent to
     * onReceiveEmptyLcgWeight without the action.
     */
    public final void processFlashEmptyFullCalibrationEmptyLcgWeight2(final Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationEmptyLcgWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var lcgWeight = new int[0];
            try {
                lcgWeight = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveEmptyLcgWeight(lcgWeight);
            }
        }
    }

    /**
     * Temperature values are parsed as ints and sent to adcListener.onReceiveTemp, so a reading
     * like "23.5" is reported as invalid.
     */
    public final void processSensorCanBufferTemp2(final Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferTemp(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var temp = new int[0];
            try {
                temp = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveTemp(temp);
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleZ1 lands here, with stream-based double parsing.
     */
    public final void processUnitWeightAirPushAxleZ12(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleZ1(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightAirPushAxleZ1 = new double[0];
            try {
                unitWeightAirPushAxleZ1 = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleEmptyWeight lands here, with stream-based integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleEmptyWeight2(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleEmptyWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightSpringTandemAxleEmptyWeight = new int[0];
            try {
                unitWeightSpringTandemAxleEmptyWeight = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Empty-state sensor ADC values are parsed as ints and forwarded with the action to
     * calibrationListener.
     */
    public final void processFlashEmptyFullCalibrationEmptySensorAdc2(final Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationEmptySensorAdc(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var sensorAdc = new int[0];
            try {
                sensorAdc = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveEmptySensorAdc(frame.getAction(), sensorAdc);
            }
        }
    }

    /**
     * Sensor type codes are parsed as ints and passed to adcListener.onReceiveType.
     */
    public final void processSensorCanBufferType2(final Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferType(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var type = new int[0];
            try {
                type = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveType(type);
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleZ2 lands here, with double parsing.
     */
    public final void processUnitWeightAirPushAxleZ22(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleZ2(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightAirPushAxleZ2 = new double[0];
            try {
                unitWeightAirPushAxleZ2 = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleFullAdcSum lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleFullAdcSum2(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleFullAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightSpringTandemAxleFullAdcSum = new int[0];
            try {
                unitWeightSpringTandemAxleFullAdcSum = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Returns null when no address is known. Otherwise it builds a snapshot from the shared
     * transport, creating that transport first if needed. For a /dev/ address, enabled is true
     * only in the CONNECTED state and no Bluetooth adapter is attached.
     */
    public NetworkAdapter getAdapter() {
        if (address == null) {
            return null;
        }
        if (connection == null) {
            // initialize also destroys nothing old here, but it does schedule observer
            // registration and allocate a fresh receiveBuffer, so calling getAdapter before
            // connect has those side effects.
            initialize(address);
        }
        if (address.contains("/dev/")) {
            return NetworkAdapter.builder().state(connection.getState()).enabled(connection.getState() == BluetoothConnection.ConnectionState.CONNECTED).bluetoothAdapter(null).build();
        } else {
            // Any address outside /dev/ gets a BluetoothConnectionManager from initialize, so the cast
            // relies on that. Here enabled follows the adapter itself, not the connection state.
            BluetoothAdapter btAdapter = ((BluetoothConnectionManager) connection).getBluetoothAdapter();
            return NetworkAdapter.builder().state(connection.getState()).enabled(btAdapter != null && btAdapter.isEnabled()).bluetoothAdapter(btAdapter).build();
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Reports NONE when no transport exists, the same value an idle transport gives.
     */
    public BluetoothConnection.ConnectionState getConnectionState() {
        if (connection == null) {
            return BluetoothConnection.ConnectionState.NONE;
        }
        return connection.getState();
    }

    /**
     * Collapses the transport state to an int. CONNECTED gives 3 and CONNECTING gives 2; NONE, any
     * other state or a missing transport gives 0.
     */
    public int getConnectionStateValue() {
        if (connection == null) {
            return 0;
        }
        switch (connection.getState()) {
            case CONNECTED:
                return 3;
            case CONNECTING:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Full-state axle ratios are parsed as doubles and sent with the action to
     * calibrationListener.onReceiveFullAxleRatio.
     */
    public final void processFlashEmptyFullCalibrationFullAxleRatio2(final Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationFullAxleRatio(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var axleRatio = new double[0];
            try {
                axleRatio = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveFullAxleRatio(frame.getAction(), axleRatio);
            }
        }
    }

    /**
     * Sensor values are doubles, so "12.75" passes here while the int-based CAN handlers would
     * reject it. They are delivered to adcListener.onReceiveValue.
     */
    public final void processSensorCanBufferValue2(final Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferValue(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var value = new double[0];
            try {
                value = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveValue(value);
            }
        }
    }

    /**
     * Command UnitWeightAirPushAxleZ3 lands here, with double parsing.
     */
    public final void processUnitWeightAirPushAxleZ32(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleZ3(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightAirPushAxleZ3 = new double[0];
            try {
                unitWeightAirPushAxleZ3 = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleFullWeight lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleFullWeight2(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleFullWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightSpringTandemAxleFullWeight = new int[0];
            try {
                unitWeightSpringTandemAxleFullWeight = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Full-state axle weights are parsed as ints and forwarded with the action.
     */
    public final void processFlashEmptyFullCalibrationFullAxleWeight2(final Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationFullAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var axleWeight = new int[0];
            try {
                axleWeight = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveFullAxleWeight(frame.getAction(), axleWeight);
            }
        }
    }

    /**
     * Yw values are parsed as ints and passed to adcListener.onReceiveYw.
     */
    public final void processSensorCanBufferYw2(final Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferYw(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var yw = new int[0];
            try {
                yw = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveYw(yw);
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupAlgorithm lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupAlgorithm2(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupAlgorithm(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightLoadCellGroupAlgorithm = new int[0];
            try {
                unitWeightLoadCellGroupAlgorithm = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleHeadAxleIndex lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleHeadAxleIndex2(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleHeadAxleIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var headAxleIndex = new int[0];
            try {
                headAxleIndex = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Replaces the shared transport with a new one chosen by address and wires it to this
     * instance. The order matters: observers are detached from the old transport before it is
     * destroyed, and the new transport gets this instance as receive listener before observer
     * registration is posted to the main thread.
     */
    public void initialize(final String address) {
        logger.d("initialize(address: %s)", address);
        // This runs while the old transport is still referenced, so its LiveData observers can be
        // removed. Off the main thread, this call blocks until the main thread has done the
        // removal.
        detachObservers(connection);
        if (connection instanceof BluetoothConnectionManager transport) {
            transport.destroy();
        }
        // Addresses under /dev/ use the serial transport, all others Bluetooth
        if (address.contains("/dev/")) {
            connection = new SerialTransport();
        } else {
            // Without the Bluetooth system feature, the shared connection becomes null and the
            // method returns before setting a listener, scheduling observers or allocating
            // receiveBuffer.
            if (!Application.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                if (bluetoothEventListener != null) {
                    bluetoothEventListener.onBluetoothNotSupported();
                }
                connection = null;
                return;
            }
            connection = new BluetoothConnectionManager();
        }
        // Registers this instance as the DataReceiveListener, so onReceiveData also feeds
        // processData, in addition to the LiveData path.
        connection.setOnReceiveDataListener(this);
        scheduleRefreshOnMainThread();
        // A new 300-byte array replaces any earlier buffer and its contents. recvDataSize is reset
        // only by the CONNECTED state or by a discard in processData.
        receiveBuffer = new byte[300];
    }

    /**
     * True when this instance has seen a bond-key-lost event that has not been cleared, or when
     * the Bluetooth transport reports suppression. With a serial transport only the instance flag
     * counts.
     */
    public boolean isBondKeyMissing() {
        return bondKeyMissing || (connection instanceof BluetoothConnectionManager bt && bt.isBondKeyMissingSuppressed());
    }

    /**
     * Returns the cached flag, which only the CONNECTED and NONE state events and stop change.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Full-state load-cell group weights are parsed as ints and sent to onReceiveFullLcgWeight
     * without the action.
     */
    public final void processFlashEmptyFullCalibrationFullLcgWeight2(final Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationFullLcgWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var lcgWeight = new int[0];
            try {
                lcgWeight = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveFullLcgWeight(lcgWeight);
            }
        }
    }

    /**
     * Zp values are parsed as ints and passed to adcListener.onReceiveZp.
     */
    public final void processSensorCanBufferZp2(final Packet frame) {
        logSeparator();
        logger.d("processSensorCanBufferZp(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var zp = new int[0];
            try {
                zp = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveZp(zp);
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupEmptyAdc lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupEmptyAdc2(final Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupEmptyAdc(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var emptyAdc = new int[0];
            try {
                emptyAdc = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }


    /**
     * Command UnitWeightSpringTandemAxleHeadAxleWeight lands here. The indexed loop fills values
     * position by position and stops at the first failure.
     */
    public final void processUnitWeightSpringTandemAxleHeadAxleWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleHeadAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Full-state sensor ADC values are parsed as ints and forwarded with the action to
     * calibrationListener.
     */
    public final void processFlashEmptyFullCalibrationFullSensorAdc(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationFullSensorAdc(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        MeasurementListener listener = calibrationListener;
        if (listener != null) {
            listener.onReceiveFullSensorAdc(frame.getAction(), values);
        }
    }

    /**
     * Function SensorModulePositionSet lands here under action 3. The single integer is logged
     * after parsing, and empty input returns without a report.
     */
    public final void processSensorModulePositionSet(Packet frame) {
        logSeparator();
        logger.d("processSensorModulePositionSet(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringData);
            logger.d("value: %d", value);
        } catch (Exception e) {
            InvalidDataListener listener = invalidDataListener;
            if (listener != null) {
                listener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        CommandResultListener listener = networkModuleListener;
        if (listener != null) {
            // A value of 1 means the position is set
            listener.onReceiveSensorModulePositionSet(value == 1);
        }
    }

    /**
     * Command UnitWeightLoadCellGroupEmptyWeight lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupEmptyWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupEmptyWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleLinearFactor lands here, with double parsing.
     */
    public final void processUnitWeightSpringTandemAxleLinearFactor(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleLinearFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        double[] values = new double[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Double.parseDouble(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * History amounts are parsed as ints and sent to calibrationListener.onReceiveHistoryAmount
     * without the action.
     */
    public final void processFlashEmptyFullCalibrationHistoryAmount(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationHistoryAmount(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        MeasurementListener listener = calibrationListener;
        if (listener != null) {
            listener.onReceiveHistoryAmount(values);
        }
    }

    /**
     * processData sends all nine Axle1..9Air4Bags channel codes here. A single integer is
     * forwarded with the action, and empty input is ignored.
     */
    public final void processSensorSettingPageChannelAir4Bags(Packet frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelAir4Bags(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringData);
        } catch (Exception e) {
            if (invalidDataListener != null) {
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        ChannelDataListener listener = sensorSettingPageListener;
        if (listener != null) {
            listener.onReceiveChannelAir4Bags(frame.getAction(), value);
        }
    }

    /**
     * Command UnitWeightLoadCellGroupFullAdc lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupFullAdc(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupFullAdc(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleMiddleAdcSum lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleMiddleAdcSum(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleMiddleAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Logs every raw payload byte in hex and then passes the decoded text, unvalidated and
     * possibly null, with the action to calibrationListener.
     */
    public final void processFlashEmptyFullCalibrationLocation(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationLocation(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Dump the raw bytes before decoding them as text
        byte[] data = frame.getData();
        // frame.getData() must return a non-null array here, because its length is read directly.
        int length = data.length;
        for (int index = 0; index < length; index++) {
            logger.d("data[%d]: 0x%02x", index, data[index]);
        }

        String stringData = frame.getStringData();
        MeasurementListener listener = calibrationListener;
        if (listener != null) {
            listener.onReceiveLocation(frame.getAction(), stringData);
        }
    }

    /**
     * Shared by the nine Axle1..9AirPushAxle channel codes. A single integer goes with the action
     * to onReceiveChannelAirPushAxle.
     */
    public final void processSensorSettingPageChannelAirPushAxle(Packet frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelAirPushAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringData);
        } catch (Exception e) {
            if (invalidDataListener != null) {
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        ChannelDataListener listener = sensorSettingPageListener;
        if (listener != null) {
            listener.onReceiveChannelAirPushAxle(frame.getAction(), value);
        }
    }

    /**
     * Command UnitWeightLoadCellGroupFullWeight lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupFullWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupFullWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleMiddleWeight lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleMiddleWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleMiddleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Middle-state axle ratios are doubles, sent to calibrationListener without the action.
     */
    public final void processFlashEmptyFullCalibrationMiddleAxleRatio(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationMiddleAxleRatio(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        double[] values = new double[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Double.parseDouble(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        MeasurementListener listener = calibrationListener;
        if (listener != null) {
            listener.onReceiveMiddleAxleRatio(values);
        }
    }

    /**
     * Shared by the nine Axle1..9AirSpring channel codes. The single integer value is sent with
     * the action.
     */
    public final void processSensorSettingPageChannelAirSpring(Packet frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelAirSpring(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            value = Integer.parseInt(stringData);
        } catch (Exception e) {
            if (invalidDataListener != null) {
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        ChannelDataListener listener = sensorSettingPageListener;
        if (listener != null) {
            listener.onReceiveChannelAirSpring(frame.getAction(), value);
        }
    }

    /**
     * Command UnitWeightLoadCellGroupGroupWeight lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupGroupWeight(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupGroupWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleRatioEmptyBack lands here, with double parsing.
     */
    public final void processUnitWeightSpringTandemAxleRatioEmptyBack(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleRatioEmptyBack(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        double[] values = new double[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Double.parseDouble(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Middle-state axle weights are parsed as ints and sent to
     * calibrationListener.onReceiveMiddleAxleWeight.
     */
    public final void processFlashEmptyFullCalibrationMiddleAxleWeight(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationMiddleAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        MeasurementListener listener = calibrationListener;
        if (listener != null) {
            listener.onReceiveMiddleAxleWeight(values);
        }
    }

    /**
     * The strings are decoded as EUC-KR and then parsed as ints. Digits are single-byte in that
     * charset, so "12" still parses, and any other text is reported as invalid.
     */
    public final void processSensorSettingPageChannelLoadCell4Tractor(Packet frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelLoadCell4Tractor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData("EUC-KR");
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        ChannelDataListener listener = sensorSettingPageListener;
        if (listener != null) {
            listener.onReceiveChannelLoadCell4Tractor(frame.getAction(), values);
        }
    }

    /**
     * Command UnitWeightLoadCellGroupLcgIndex lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupLcgIndex(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupLcgIndex(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleRatioEmptyHead lands here, with double parsing.
     */
    public final void processUnitWeightSpringTandemAxleRatioEmptyHead(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleRatioEmptyHead(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        double[] values = new double[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Double.parseDouble(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Transport callback registered by initialize. It runs on whichever thread the transport uses,
     * and it blocks while another chunk is being processed, because processData is synchronized.
     */
    @Override
    public void onReceiveData(byte[] data, int length) {
        processData(data, length);
    }

    /**
     * Middle-state load-cell group weights are parsed as ints and forwarded without the action.
     */
    public final void processFlashEmptyFullCalibrationMiddleLcgWeight(Packet frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationMiddleLcgWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        MeasurementListener listener = calibrationListener;
        if (listener != null) {
            listener.onReceiveMiddleLcgWeight(values);
        }
    }

    /**
     * Uses getStringArrayData() without a charset argument. The int channel values are sent with
     * the action to onReceiveChannelLoadCell4Trailer.
     */
    public final void processSensorSettingPageChannelLoadCell4Trailer(Packet frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelLoadCell4Trailer(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }

        ChannelDataListener listener = sensorSettingPageListener;
        if (listener != null) {
            listener.onReceiveChannelLoadCell4Trailer(frame.getAction(), values);
        }
    }

    /**
     * Command UnitWeightLoadCellGroupLinearFactor lands here, with double parsing.
     */
    public final void processUnitWeightLoadCellGroupLinearFactor(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupLinearFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        double[] values = new double[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Double.parseDouble(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleRatioFullBack lands here, with double parsing.
     */
    public final void processUnitWeightSpringTandemAxleRatioFullBack(Packet frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleRatioFullBack(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        double[] values = new double[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Double.parseDouble(items[index]);
            } catch (Exception e) {
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Appends one received chunk to receiveBuffer and, once the buffer ends in CR LF, cuts it into
     * frames and dispatches each one by action and code. size is the number of bytes of packet to
     * take, starting at index 0. The method is synchronized because receiveBuffer and recvDataSize
     * carry state from one call to the next. Handlers run on the calling thread with that lock
     * held. receiveBuffer must be assigned before the first call, since its length is read straight
     * away.
     */
    synchronized public void processData(byte[] packet, int size) {
        // Every chunk acknowledges the keep-alive first, including chunks that are then dropped as
        // too large or invalid.
        EventBus.getDefault().post(new KeepAliveAckEvent());

        logSeparator();
        // A chunk longer than 300 bytes, or one that would run past the end of receiveBuffer, is
        // dropped together with everything already buffered. A partial frame left from earlier
        // calls is lost as well. For example, with a 300-byte array holding 250 bytes, a 60-byte
        // chunk gives 310 and clears the buffer.
        if (size > 300 || (recvDataSize + size) > receiveBuffer.length) {
            logger.d("버퍼 부족하여 모두 버림, size: %d, recvDataSize: %d, recvData.length: %d", size, recvDataSize, receiveBuffer.length);
            recvDataSize = 0;
            return;
        } else {
            // 데이터 추가함
            System.arraycopy(packet, 0, receiveBuffer, recvDataSize, size);
            // The chunk is appended after the bytes already held. Example: 40 buffered bytes plus
            // a 12-byte chunk give recvDataSize 52.
            recvDataSize += size;
        }

        // This caps buffered data at 300 bytes even when receiveBuffer is larger. For example, 200
        // buffered bytes plus a 150-byte chunk fit a larger array but total 350, so all of it is
        // cleared.
        if (recvDataSize > 300) {
            logger.d("쓰레기 데이터 쌓여서 모두 버림");
            recvDataSize = 0;
            return;
        }

        // Parsing waits until the buffered data ends in CR LF; otherwise the bytes stay buffered
        // for the next chunk. Example: a chunk ending in ",\r" stays pending until a chunk
        // beginning with "\n" arrives.
        if (recvDataSize < 2) {
            return;
        } else if (receiveBuffer[recvDataSize-2] != '\r') {
            return;
        } else if (receiveBuffer[recvDataSize-1] != '\n') {
            return;
        }

        logSeparator();
        String recvDataStr = "";
        // Builds a hex dump of the whole buffered content for the debug log, such as "0x31 0x0d
        // 0x0a " for three bytes.
        for (int i=0; i<recvDataSize; i++) {
            recvDataStr = recvDataStr + String.format("0x%02x ", receiveBuffer[i]);
        }
        logger.d("recvData: %s", recvDataStr);

        // The first frame must start at index 0 of the buffer. If extractFrame cannot cut one,
        // everything buffered is discarded and onInvalidPacket is raised. This also applies when
        // the buffer ends in CR LF before a complete frame exists, for example 15 bytes ending in
        // CR LF, because extractFrame needs at least 22 bytes.
        byte[] data = extractFrame(receiveBuffer, recvDataSize);
        if (data == null) {
            logger.d("비정상 패킷 수신");
            recvDataSize = 0;
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onInvalidPacket();
            }
            return;
        }

        int processingCount = 0;
        Packet frame;
        // Keeps cutting frames from the front while extractFrame finds one. Bytes after the last
        // complete frame stay buffered for later calls.
        while (data != null) {
            processingCount += 1;

            logSeparator();
            {
                logger.d("-> Packet():: %s", new String(data));
            }
            logSeparator();
            logger.d("processingCount: %d, data.length: %d", processingCount, data.length);

            // Packet interprets the frame bytes, and isValid decides whether this frame is
            // dispatched at all.
            frame = new Packet(data, data.length);
            // One invalid frame discards everything still buffered, including later frames that
            // had already been received, and ends this call.
            if (!frame.isValid()) {
                {
                    logger.d("INVALID_PACKET::패킷: %s", new String(data));
                    logger.d("INVALID_PACKET::패킷이 손상됨, 명령: %s", frame.getCommand().getStringValue());
                    logger.d("INVALID_PACKET::if (packet.length(%d) < HEADER_LENGTH(4) + TAIL_LENGTH(4))", data.length);
                    logger.d("INVALID_PACKET::int len(%d) = HEADER_LENGTH(4) + packet[IDX_LEN](%d) + TAIL_LENGTH(4) ?", data.length, frame.getPacketLength());
                    logger.d("INVALID_PACKET::return (packet.length(%d) > 0 && len == packet.length(%d) && packet[len - 2] == '\\r' && packet[len - 1] == '\\n');", data.length, data.length);
                }
                recvDataSize = 0;
                if (bluetoothEventListener != null) {
                    bluetoothEventListener.onInvalidPacket();
                }
                return;
            }

            // The consumed frame is removed by shifting the remainder to index 0. Example: 60
            // buffered bytes holding a 25-byte frame leave recvDataSize at 35, with bytes 25..59
            // copied to 0..34.
            recvDataSize -= data.length;
            logger.d("resizing recvData: %d -> %d", recvDataSize + data.length, recvDataSize);
            // extractFrame never returns more than recvDataSize bytes, so this branch means
            // exactly nothing remains, and the array is zeroed.
            if (recvDataSize <= 0) {
                Arrays.fill(receiveBuffer, (byte) 0);
            } else {
                System.arraycopy(receiveBuffer, data.length, receiveBuffer, 0, recvDataSize);
            }

            if (frame.getAction() == 3) {
                logger.d("정상 패킷 수신: Action: %d, Function=%d", frame.getAction(), frame.getFunction().getValue());
            } else {
                logger.d("정상 패킷 수신: Action: %d, Command=%d", frame.getAction(), frame.getCommand().getValue());
            }

            // action 3 carries a function code, action 4 a history command, any other a command
            if (frame.getAction() == 3) {
                // Function codes without a case here fall to default. Like unknown codes in the
                // other two switches, the frame is then consumed with no callback.
                switch (frame.getFunction()) {
                    case NetworkModuleReadCarSelectFromFlash:
                        handleNetworkModuleReadCarSelectFromFlash(frame); break;
                    case NetworkModuleWriteCalibrationToFlash:
                        processNetworkModuleWriteCalibrationToFlash(frame); break;
                    case NetworkModuleCalWeight:
                        processNetworkModuleCalWeight(frame); break;
                    case NetworkModuleCalcLoadCellWeight:
                        processNetworkModuleCalcLoadCellWeight(frame); break;
                    case NetworkModuleHistoryWriteToFlash:
                        handleNetworkModuleHistoryWriteToFlash(frame); break;
                    case NetworkModuleSetParameter:
                        handleNetworkModuleSetParameter(frame); break;
                    case NetworkModuleHistoryRestoreFromFlash:
                        handleNetworkModuleHistoryRestoreFromFlash(frame); break;
                    case NetworkModuleAutoSetSensorLink:
                        processNetworkModuleAutoSetSensorLink(frame); break;
                    case NetworkModuleWriteEquipmentInfoToFlash:
                        processNetworkModuleWriteEquipmentInfoToFlash(frame); break;
                    case NetworkModuleWriteCarSelectToFlash:
                        processNetworkModuleWriteCarSelectToFlash(frame); break;
                    case SensorModulePositionSet:
                        processSensorModulePositionSet(frame); break;
                    case PrinterPrintOut:
                        processPrinterPrintOut(frame); break;
                    case NetworkModuleClearFlashAll:
                        handleNetworkModuleClearFlashAll(frame); break;
                    case NetworkModuleResetZeroPayload:
                        handleNetworkModuleResetZeroPayload(frame); break;
                    default:
                        break;
                }
            }
            else if (frame.getAction() == 4) {
                // Action 4 frames are chosen by history command. The six handled codes cover
                // empty, middle and full axle weights, date-time, location and axle count.
                switch (frame.getHistoryCommand()) {
                    case EmptyAxleWeight:
                        handleHistoryEmptyAxleWeight(frame); break;
                    case MiddleAxleWeight:
                        processHistoryMiddleAxleWeight2(frame); break;
                    case FullAxleWeight:
                        handleHistoryFullAxleWeight(frame); break;
                    case DateTime:
                        handleHistoryDateTime(frame); break;
                    case Location:
                        processHistoryLocation2(frame); break;
                    case AxleCount:
                        handleAxleCount(frame); break;
                    default:
                        break;
                }
            }
            else {
                // Every action other than 3 and 4 is dispatched by command code. Groups of nine
                // per-axle codes further down share one handler each.
                switch (frame.getCommand()) {
                    case SensorCanBufferCh:
                        handleSensorCanBufferCh(frame); break;
                    case SensorCanBufferType:
                        processSensorCanBufferType2(frame); break;
                    case SensorCanBufferPosition:
                        processSensorCanBufferPosition2(frame); break;
                    case SensorCanBufferLink:
                        processSensorCanBufferLink2(frame); break;
                    case SensorCanBufferSn:
                        processSensorCanBufferSn2(frame); break;
                    case SensorCanBufferYw:
                        processSensorCanBufferYw2(frame); break;
                    case SensorCanBufferAdc:
                        processSensorCanBufferAdc(frame); break;
                    case SensorCanBufferBackAdc:
                        handleSensorCanBufferBackAdc(frame); break;
                    case SensorCanBufferValue:
                        processSensorCanBufferValue2(frame); break;
                    case SensorCanBufferCalSpan:
                        handleSensorCanBufferCalSpan(frame); break;
                    case SensorCanBufferCalZero:
                        handleSensorCanBufferCalZero(frame); break;
                    case SensorCanBufferTemp:
                        processSensorCanBufferTemp2(frame); break;
                    case SensorCanBufferCount:
                        handleSensorCanBufferCount(frame); break;
                    case SensorCanBufferBackCount:
                        handleSensorCanBufferBackCount(frame); break;
                    case SensorCanBufferSpiEf:
                        processSensorCanBufferSpiEf2(frame); break;
                    case SensorCanBufferCanEf:
                        handleSensorCanBufferCanEf(frame); break;
                    case SensorCanBufferHw:
                        processSensorCanBufferHw2(frame); break;
                    case SensorCanBufferFw:
                        processSensorCanBufferFw2(frame); break;
                    case SensorCanBufferZp:
                        processSensorCanBufferZp2(frame); break;

                    case UnitWeightSpringSingleAxleAxleIndex:
                        handleUnitWeightSpringSingleAxleAxleIndex(frame); break;
                    case UnitWeightSpringSingleAxleAlgorithm:
                        processUnitWeightSpringSingleAxleAlgorithm2(frame); break;
                    case UnitWeightSpringSingleAxleSensorTotalAmount:
                        handleUnitWeightSpringSingleAxleSensorTotalAmount(frame); break;
                    case UnitWeightSpringSingleAxleSensor1ChIndex:
                        processUnitWeightSpringSingleAxleSensor1ChIndex(frame); break;
                    case UnitWeightSpringSingleAxleSensor2ChIndex:
                        processUnitWeightSpringSingleAxleSensor2ChIndex(frame); break;
                    case UnitWeightSpringSingleAxleSensor3ChIndex:
                        handleUnitWeightSpringSingleAxleSensor3ChIndex(frame); break;
                    case UnitWeightSpringSingleAxleSensor4ChIndex:
                        handleUnitWeightSpringSingleAxleSensor4ChIndex(frame); break;
                    case UnitWeightSpringSingleAxleCorrectionFactor:
                        handleUnitWeightSpringSingleAxleCorrectionFactor(frame); break;
                    case UnitWeightSpringSingleAxleEmptyWeightAxle:
                        handleUnitWeightSpringSingleAxleEmptyWeightAxle(frame); break;
                    case UnitWeightSpringSingleAxleEmptyAdcSum:
                        handleUnitWeightSpringSingleAxleEmptyAdcSum(frame); break;
                    case UnitWeightSpringSingleAxleMiddleWeightAxle:
                        processUnitWeightSpringSingleAxleMiddleWeightAxle(frame); break;
                    case UnitWeightSpringSingleAxleMiddleAdcSum:
                        processUnitWeightSpringSingleAxleMiddleAdcSum(frame); break;
                    case UnitWeightSpringSingleAxleFullWeightAxle:
                        processUnitWeightSpringSingleAxleFullWeightAxle(frame); break;
                    case UnitWeightSpringSingleAxleFullAdcSum:
                        handleUnitWeightSpringSingleAxleFullAdcSum(frame); break;
                    case UnitWeightSpringSingleAxleLinearFactor:
                        processUnitWeightSpringSingleAxleLinearFactor(frame); break;
                    case UnitWeightSpringSingleAxleVa:
                        handleUnitWeightSpringSingleAxleVa(frame); break;
                    case UnitWeightSpringSingleAxleVb:
                        processUnitWeightSpringSingleAxleVb2(frame); break;
                    case UnitWeightSpringSingleAxleVc:
                        processUnitWeightSpringSingleAxleVc2(frame); break;
                    case UnitWeightSpringSingleAxleSumRealAdc:
                        handleUnitWeightSpringSingleAxleSumRealAdc(frame); break;
                    case UnitWeightSpringSingleAxleSensorCount:
                        handleUnitWeightSpringSingleAxleSensorCount(frame); break;
                    case UnitWeightSpringSingleAxleAxleWeight:
                        handleUnitWeightSpringSingleAxleAxleWeight(frame); break;
                    case UnitWeightSpringSingleAxleWeightError:
                        processUnitWeightSpringSingleAxlWeightError2(frame); break;

                    case UnitWeightSpringTandemAxleHeadAxleIndex:
                        processUnitWeightSpringTandemAxleHeadAxleIndex2(frame); break;
                    case UnitWeightSpringTandemAxleBackAxleIndex:
                        processUnitWeightSpringTandemAxleBackAxleIndex2(frame); break;
                    case UnitWeightSpringTandemAxleAlgorithm:
                        processUnitWeightSpringTandemAxleAlgorithm2(frame); break;
                    case UnitWeightSpringTandemAxleSensorTotalAmount:
                        handleSpringTandemAxleTotalAmount(frame); break;
                    case UnitWeightSpringTandemAxleSensor1ChIndex:
                        processUnitWeightSpringTandemAxleSensor1ChIndex(frame); break;
                    case UnitWeightSpringTandemAxleSensor2ChIndex:
                        processUnitWeightSpringTandemAxleSensor2ChIndex(frame); break;
                    case UnitWeightSpringTandemAxleSensor3ChIndex:
                        processUnitWeightSpringTandemAxleSensor3ChIndex(frame); break;
                    case UnitWeightSpringTandemAxleSensor4ChIndex:
                        handleSpringTandemAxleSensor4ChIndex(frame); break;
                    case UnitWeightSpringTandemAxleCorrectionFactor:
                        processUnitWeightSpringTandemAxleCorrectionFactor2(frame); break;
                    case UnitWeightSpringTandemAxleEmptyWeight:
                        processUnitWeightSpringTandemAxleEmptyWeight2(frame); break;
                    case UnitWeightSpringTandemAxleEmptyAdcSum:
                        processUnitWeightSpringTandemAxleEmptyAdcSum2(frame); break;
                    case UnitWeightSpringTandemAxleMiddleWeight:
                        processUnitWeightSpringTandemAxleMiddleWeight(frame); break;
                    case UnitWeightSpringTandemAxleMiddleAdcSum:
                        processUnitWeightSpringTandemAxleMiddleAdcSum(frame); break;
                    case UnitWeightSpringTandemAxleFullWeight:
                        processUnitWeightSpringTandemAxleFullWeight2(frame); break;
                    case UnitWeightSpringTandemAxleFullAdcSum:
                        processUnitWeightSpringTandemAxleFullAdcSum2(frame); break;
                    case UnitWeightSpringTandemAxleLinearFactor:
                        processUnitWeightSpringTandemAxleLinearFactor(frame); break;
                    case UnitWeightSpringTandemAxleVa:
                        handleSpringTandemAxleVa(frame); break;
                    case UnitWeightSpringTandemAxleVb:
                        processUnitWeightSpringTandemAxleVb(frame); break;
                    case UnitWeightSpringTandemAxleVc:
                        processUnitWeightSpringTandemAxleVc(frame); break;
                    case UnitWeightSpringTandemAxleRatioEmptyHead:
                        processUnitWeightSpringTandemAxleRatioEmptyHead(frame); break;
                    case UnitWeightSpringTandemAxleRatioEmptyBack:
                        processUnitWeightSpringTandemAxleRatioEmptyBack(frame); break;
                    case UnitWeightSpringTandemAxleRatioFullHead:
                        processUnitWeightSpringTandemAxleRatioFullHead(frame); break;
                    case UnitWeightSpringTandemAxleRatioFullBack:
                        processUnitWeightSpringTandemAxleRatioFullBack(frame); break;
                    case UnitWeightSpringTandemAxleSumRealAdc:
                        handleSpringTandemAxleSumRealAdc(frame); break;
                    case UnitWeightSpringTandemAxleSensorCount:
                        handleSpringTandemAxleSensorCount(frame); break;
                    case UnitWeightSpringTandemAxleTandemTotalWeight:
                        handleSpringTandemAxleTandemTotalWeight(frame); break;
                    case UnitWeightSpringTandemAxleHeadAxleWeight:
                        processUnitWeightSpringTandemAxleHeadAxleWeight(frame); break;
                    case UnitWeightSpringTandemAxleBackAxleWeight:
                        processUnitWeightSpringTandemAxleBackAxleWeight2(frame); break;
                    case UnitWeightSpringTandemAxleWeightError:
                        processUnitWeightSpringTandemAxleWeightError2(frame); break;

                    case UnitWeightAirPushAxleAxleIndex:
                        handleUnitWeightAirPushAxleAxleIndex(frame); break;
                    case UnitWeightAirPushAxleAlgorithm:
                        processUnitWeightAirPushAxleAlgorithm2(frame); break;
                    case UnitWeightAirPushAxleSensorTotalAmount:
                        handleUnitWeightAirPushAxleSensorTotalAmount(frame); break;
                    case UnitWeightAirPushAxleSensor1Index:
                        handleUnitWeightAirPushAxleSensor1Index(frame); break;
                    case UnitWeightAirPushAxleSensor2Index:
                        handleUnitWeightAirPushAxleSensor2Index(frame); break;
                    case UnitWeightAirPushAxleEmptyWeight:
                        handleUnitWeightAirPushAxleEmptyWeight(frame); break;
                    case UnitWeightAirPushAxleEmptyAdcSum:
                        handleUnitWeightAirPushAxleEmptyAdcSum(frame); break;
                    case UnitWeightAirPushAxleMiddleWeight:
                        handleUnitWeightAirPushAxleMiddleWeight(frame); break;
                    case UnitWeightAirPushAxleMiddleAdcSum:
                        processUnitWeightAirPushAxleMiddleAdcSum(frame); break;
                    case UnitWeightAirPushAxleFullWeight:
                        processUnitWeightAirPushAxleFullWeight(frame); break;
                    case UnitWeightAirPushAxleFullAdcSum:
                        processUnitWeightAirPushAxleFullAdcSum(frame); break;
                    case UnitWeightAirPushAxleX1:
                        processUnitWeightAirPushAxleX12(frame); break;
                    case UnitWeightAirPushAxleX2:
                        processUnitWeightAirPushAxleX22(frame); break;
                    case UnitWeightAirPushAxleX3:
                        processUnitWeightAirPushAxleX32(frame); break;
                    case UnitWeightAirPushAxleY1:
                        processUnitWeightAirPushAxleY12(frame); break;
                    case UnitWeightAirPushAxleY2:
                        processUnitWeightAirPushAxleY22(frame); break;
                    case UnitWeightAirPushAxleY3:
                        processUnitWeightAirPushAxleY32(frame); break;
                    case UnitWeightAirPushAxleZ1:
                        processUnitWeightAirPushAxleZ12(frame); break;
                    case UnitWeightAirPushAxleZ2:
                        processUnitWeightAirPushAxleZ22(frame); break;
                    case UnitWeightAirPushAxleZ3:
                        processUnitWeightAirPushAxleZ32(frame); break;
                    case UnitWeightAirPushAxleFa:
                        handleUnitWeightAirPushAxleFa(frame); break;
                    case UnitWeightAirPushAxleFb:
                        processUnitWeightAirPushAxleFb(frame); break;
                    case UnitWeightAirPushAxleFc:
                        processUnitWeightAirPushAxleFc(frame); break;
                    case UnitWeightAirPushAxleFd:
                        processUnitWeightAirPushAxleFd(frame); break;
                    case UnitWeightAirPushAxleSumRealAdc:
                        handleUnitWeightAirPushAxleSumRealAdc(frame); break;
                    case UnitWeightAirPushAxleSensorCount:
                        handleUnitWeightAirPushAxleSensorCount(frame); break;
                    case UnitWeightAirPushAxleAxleWeight:
                        handleUnitWeightAirPushAxleAxleWeight(frame); break;
                    case UnitWeightAirPushAxleAutoZero:
                        handleUnitWeightAirPushAxleAutoZero(frame); break;
                    case UnitWeightAirPushAxleWeightError:
                        processUnitWeightAirPushAxleWeight2(frame); break;

                    case UnitWeightLoadCellGroupLcgIndex:
                        processUnitWeightLoadCellGroupLcgIndex(frame); break;
                    case UnitWeightLoadCellGroupAlgorithm:
                        processUnitWeightLoadCellGroupAlgorithm2(frame); break;
                    case UnitWeightLoadCellGroupSensorTotalAmount:
                        processUnitWeightLoadCellGroupSensorTotalAmount2(frame); break;
                    case UnitWeightLoadCellGroupSensor1Index:
                        processUnitWeightLoadCellGroupSensor1Index(frame); break;
                    case UnitWeightLoadCellGroupSensor2Index:
                        processUnitWeightLoadCellGroupSensor2Index(frame); break;
                    case UnitWeightLoadCellGroupSensor3Index:
                        handleLoadCellGroupSensor3Index(frame); break;
                    case UnitWeightLoadCellGroupSensor4Index:
                        handleLoadCellGroupSensor4Index(frame); break;
                    case UnitWeightLoadCellGroupSensor5Index:
                        handleLoadCellGroupSensor5Index(frame); break;
                    case UnitWeightLoadCellGroupSensor6Index:
                        handleLoadCellGroupSensor6Index(frame); break;
                    case UnitWeightLoadCellGroupSensor7Index:
                        handleLoadCellGroupSensor7Index(frame); break;
                    case UnitWeightLoadCellGroupSensor8Index:
                        handleLoadCellGroupSensor8Index(frame); break;
                    case UnitWeightLoadCellGroupEmptyWeight:
                        processUnitWeightLoadCellGroupEmptyWeight(frame); break;
                    case UnitWeightLoadCellGroupEmptyAdc:
                        processUnitWeightLoadCellGroupEmptyAdc2(frame); break;
                    case UnitWeightLoadCellGroupMiddleWeight:
                        processUnitWeightLoadCellGroupMiddleWeight(frame); break;
                    case UnitWeightLoadCellGroupMiddleAdc:
                        processUnitWeightLoadCellGroupMiddleAdc(frame); break;
                    case UnitWeightLoadCellGroupFullWeight:
                        processUnitWeightLoadCellGroupFullWeight(frame); break;
                    case UnitWeightLoadCellGroupFullAdc:
                        processUnitWeightLoadCellGroupFullAdc(frame); break;
                    case UnitWeightLoadCellGroupLinearFactor:
                        processUnitWeightLoadCellGroupLinearFactor(frame); break;
                    case UnitWeightLoadCellGroupSumRealAdc:
                        processUnitWeightLoadCellGroupSumRealAdc2(frame); break;
                    case UnitWeightLoadCellGroupSensorCount:
                        processUnitWeightLoadCellGroupSensorCount2(frame); break;
                    case UnitWeightLoadCellGroupGroupWeight:
                        processUnitWeightLoadCellGroupGroupWeight(frame); break;
                    case UnitWeightLoadCellGroupWeightError:
                        processUnitWeightLoadCellGroupWeightError2(frame); break;

                    case FlashCarSelectAxleTotalAmount:
                        handleFlashCarSelectAxleTotalAmount(frame); break;
                    case FlashCarSelectAxleSuspension:
                        processFlashCarSelectAxleSuspension(frame); break;
                    case FlashCarSelectAxleLinkAxle:
                        processFlashCarSelectAxleLinkAxle(frame); break;
                    case FlashCarSelectAxleLinkUniteWeight:
                        processFlashCarSelectAxleLinkUnitWeight(frame); break;
                    case FlashCarSelectAxleLinkAlgorithm:
                        processFlashCarSelectAxleLinkAlgorithm(frame); break;
                    case FlashCarSelectAxleLinkCorrectionFactor:
                        processFlashCarSelectAxleLinkCorrectionFactor(frame); break;

                    case FlashCarSelectLcgTotalAmount:
                        handleFlashCarSelectLcgTotalAmount(frame); break;
                    case FlashCarSelectLcgLinkUnitWeight:
                        handleFlashCarSelectLcgLinkUnitWeight(frame); break;
                    case FlashCarSelectLcgLinkAlgorithm:
                        handleFlashCarSelectLcgLinkAlgorithm(frame); break;

                    case FlashCarSelectSensorLinkTotalAmount:
                        processFlashCarSelectSensorLinkTotalAmount2(frame); break;
                    case FlashCarSelectSensorLinkChannel:
                        handleFlashCarSelectSensorLinkChannel(frame); break;
                    case FlashCarSelectSensorLinkSN:
                        handleFlashCarSelectSensorLinkSn(frame); break;
                    case FlashCarSelectSensorLinkUnitWeight:
                        processFlashCarSelectSensorLinkUnitWeight2(frame); break;

                    case FlashEmptyFullCalibrationEmptyAxleWeight:
                        processFlashEmptyFullCalibrationEmptyAxleWeight2(frame); break;
                    case FlashEmptyFullCalibrationEmptyAxleRatio:
                        processFlashEmptyFullCalibrationEmptyAxleRatio2(frame); break;
                    case FlashEmptyFullCalibrationEmptyLcgWeight:
                        processFlashEmptyFullCalibrationEmptyLcgWeight2(frame); break;
                    case FlashEmptyFullCalibrationEmptySensorAdc:
                        processFlashEmptyFullCalibrationEmptySensorAdc2(frame); break;
                    case FlashEmptyFullCalibrationMiddleAxleWeight:
                        processFlashEmptyFullCalibrationMiddleAxleWeight(frame); break;
                    case FlashEmptyFullCalibrationMiddleAxleRatio:
                        processFlashEmptyFullCalibrationMiddleAxleRatio(frame); break;
                    case FlashEmptyFullCalibrationMiddleLcgWeight:
                        processFlashEmptyFullCalibrationMiddleLcgWeight(frame); break;
                    case FlashEmptyFullCalibrationMiddleSensorAdc:
                        processFlashEmptyFullCalibrationMiddleSensorAdc(frame); break;
                    case FlashEmptyFullCalibrationFullAxleWeight:
                        processFlashEmptyFullCalibrationFullAxleWeight2(frame); break;
                    case FlashEmptyFullCalibrationFullAxleRatio:
                        processFlashEmptyFullCalibrationFullAxleRatio2(frame); break;
                    case FlashEmptyFullCalibrationFullLcgWeight:
                        processFlashEmptyFullCalibrationFullLcgWeight2(frame); break;
                    case FlashEmptyFullCalibrationFullSensorAdc:
                        processFlashEmptyFullCalibrationFullSensorAdc(frame); break;
                    case FlashEmptyFullCalibrationDateTime:
                        processFlashEmptyFullCalibrationDateTime2(frame); break;
                    case FlashEmptyFullCalibrationLocation:
                        processFlashEmptyFullCalibrationLocation(frame); break;
                    case FlashEmptyFullCalibrationCalState:
                        processFlashEmptyFullCalibrationCalState2(frame); break;
                    case FlashEmptyFullCalibrationPushAutoZero:
                        processFlashEmptyFullCalibrationPushAutoZero(frame); break;
                    case FlashEmptyFullCalibrationHistoryAmount:
                        processFlashEmptyFullCalibrationHistoryAmount(frame); break;

                    case WeightReportCarTotalWeight:
                        handleWeightReportCarTotalWeight(frame); break;
                    case WeightReportCarTotalError:
                        handleWeightReportCarTotalError(frame); break;
                    case WeightReportAxleWeight:
                        processWeightReportAxleWeight(frame); break;
                    case WeightReportAxleError:
                        processWeightReportAxleError(frame); break;
                    case WeightReportLcgWeight:
                        processWeightReportLcgWeight(frame); break;
                    case WeightReportLcgError:
                        processWeightReportLcgError(frame); break;
                    case WeightReportCarPayloadWeight:
                        handleWeightReportCarPayloadWeight(frame); break;
                    case WeightReportCarPayloadError:
                        handleWeightReportCarPayloadError(frame); break;
                    case WeightReportCarZeroPayloadWeight:
                        handleWeightReportCarZeroPayloadWeight(frame); break;
                    case WeightReportCarZeroPayloadError:
                        handleWeightReportCarZeroPayloadError(frame); break;
                    case WeightReportLiftAxleStatus:
                        processLiftAxleStatus(frame); break;

                    case SensorSettingPageStringLoadCell4Tractor:
                        handleStringLoadCell4Tractor(frame); break;
                    case SensorSettingPageStringLoadCell6Tractor:
                        processSensorSettingPageStringLoadCell6Tractor(frame); break;
                    case SensorSettingPageStringLoadCell4Trailer:
                        handleStringLoadCell4Trailer(frame); break;
                    case SensorSettingPageStringLoadCell6Trailer:
                        processSensorSettingPageStringLoadCell6Trailer(frame); break;

                    // All nine axle variants run the same handler, so the axle number is not
                    // passed on separately.
                    case SensorSettingPageStringAxle1SpringSingle:
                    case SensorSettingPageStringAxle2SpringSingle:
                    case SensorSettingPageStringAxle3SpringSingle:
                    case SensorSettingPageStringAxle4SpringSingle:
                    case SensorSettingPageStringAxle5SpringSingle:
                    case SensorSettingPageStringAxle6SpringSingle:
                    case SensorSettingPageStringAxle7SpringSingle:
                    case SensorSettingPageStringAxle8SpringSingle:
                    case SensorSettingPageStringAxle9SpringSingle:
                        processSensorSettingPageStringSpringSingle(frame); break;

                    case SensorSettingPageStringAxle1SpringSingle2Stage:
                    case SensorSettingPageStringAxle2SpringSingle2Stage:
                    case SensorSettingPageStringAxle3SpringSingle2Stage:
                    case SensorSettingPageStringAxle4SpringSingle2Stage:
                    case SensorSettingPageStringAxle5SpringSingle2Stage:
                    case SensorSettingPageStringAxle6SpringSingle2Stage:
                    case SensorSettingPageStringAxle7SpringSingle2Stage:
                    case SensorSettingPageStringAxle8SpringSingle2Stage:
                    case SensorSettingPageStringAxle9SpringSingle2Stage:
                        processSensorSettingPageStringSpringSingle2Stage(frame); break;

                    case SensorSettingPageStringAxle1SpringTandem:
                    case SensorSettingPageStringAxle2SpringTandem:
                    case SensorSettingPageStringAxle3SpringTandem:
                    case SensorSettingPageStringAxle4SpringTandem:
                    case SensorSettingPageStringAxle5SpringTandem:
                    case SensorSettingPageStringAxle6SpringTandem:
                    case SensorSettingPageStringAxle7SpringTandem:
                    case SensorSettingPageStringAxle8SpringTandem:
                    case SensorSettingPageStringAxle9SpringTandem:
                        processSensorSettingPageStringSpringTandem(frame); break;

                    case SensorSettingPageStringAxle1AirPushAxle:
                    case SensorSettingPageStringAxle2AirPushAxle:
                    case SensorSettingPageStringAxle3AirPushAxle:
                    case SensorSettingPageStringAxle4AirPushAxle:
                    case SensorSettingPageStringAxle5AirPushAxle:
                    case SensorSettingPageStringAxle6AirPushAxle:
                    case SensorSettingPageStringAxle7AirPushAxle:
                    case SensorSettingPageStringAxle8AirPushAxle:
                    case SensorSettingPageStringAxle9AirPushAxle:
                        handleStringAirPushAxle(frame); break;

                    case SensorSettingPageStringAxle1AirSpring:
                    case SensorSettingPageStringAxle2AirSpring:
                    case SensorSettingPageStringAxle3AirSpring:
                    case SensorSettingPageStringAxle4AirSpring:
                    case SensorSettingPageStringAxle5AirSpring:
                    case SensorSettingPageStringAxle6AirSpring:
                    case SensorSettingPageStringAxle7AirSpring:
                    case SensorSettingPageStringAxle8AirSpring:
                    case SensorSettingPageStringAxle9AirSpring:
                        handleStringAirSpring(frame); break;

                    case SensorSettingPageStringAxle1Air4Bags:
                    case SensorSettingPageStringAxle2Air4Bags:
                    case SensorSettingPageStringAxle3Air4Bags:
                    case SensorSettingPageStringAxle4Air4Bags:
                    case SensorSettingPageStringAxle5Air4Bags:
                    case SensorSettingPageStringAxle6Air4Bags:
                    case SensorSettingPageStringAxle7Air4Bags:
                    case SensorSettingPageStringAxle8Air4Bags:
                    case SensorSettingPageStringAxle9Air4Bags:
                        handleStringAir4Bags(frame); break;

                    case SensorSettingPageChannelLoadCell4Tractor:
                        processSensorSettingPageChannelLoadCell4Tractor(frame); break;
                    case SensorSettingPageChannelLoadCell6Tractor:
                        processSensorSettingPageChannelLoadCell6Tractor(frame); break;
                    case SensorSettingPageChannelLoadCell4Trailer:
                        processSensorSettingPageChannelLoadCell4Trailer(frame); break;
                    case SensorSettingPageChannelLoadCell6Trailer:
                        processSensorSettingPageChannelLoadCell6Trailer(frame); break;

                    // The nine channel variants share a handler that forwards the action, but not
                    // which axle code matched.
                    case SensorSettingPageChannelAxle1SpringSingle:
                    case SensorSettingPageChannelAxle2SpringSingle:
                    case SensorSettingPageChannelAxle3SpringSingle:
                    case SensorSettingPageChannelAxle4SpringSingle:
                    case SensorSettingPageChannelAxle5SpringSingle:
                    case SensorSettingPageChannelAxle6SpringSingle:
                    case SensorSettingPageChannelAxle7SpringSingle:
                    case SensorSettingPageChannelAxle8SpringSingle:
                    case SensorSettingPageChannelAxle9SpringSingle:
                        processSensorSettingPageChannelSpringSingle(frame); break;

                    case SensorSettingPageChannelAxle1SpringSingle2Stage:
                    case SensorSettingPageChannelAxle2SpringSingle2Stage:
                    case SensorSettingPageChannelAxle3SpringSingle2Stage:
                    case SensorSettingPageChannelAxle4SpringSingle2Stage:
                    case SensorSettingPageChannelAxle5SpringSingle2Stage:
                    case SensorSettingPageChannelAxle6SpringSingle2Stage:
                    case SensorSettingPageChannelAxle7SpringSingle2Stage:
                    case SensorSettingPageChannelAxle8SpringSingle2Stage:
                    case SensorSettingPageChannelAxle9SpringSingle2Stage:
                        processSensorSettingPageChannelSpringSingle2Stage(frame); break;

                    case SensorSettingPageChannelAxle1SpringTandem:
                    case SensorSettingPageChannelAxle2SpringTandem:
                    case SensorSettingPageChannelAxle3SpringTandem:
                    case SensorSettingPageChannelAxle4SpringTandem:
                    case SensorSettingPageChannelAxle5SpringTandem:
                    case SensorSettingPageChannelAxle6SpringTandem:
                    case SensorSettingPageChannelAxle7SpringTandem:
                    case SensorSettingPageChannelAxle8SpringTandem:
                    case SensorSettingPageChannelAxle9SpringTandem:
                        handleChannelSpringTandem(frame); break;

                    case SensorSettingPageChannelAxle1AirPushAxle:
                    case SensorSettingPageChannelAxle2AirPushAxle:
                    case SensorSettingPageChannelAxle3AirPushAxle:
                    case SensorSettingPageChannelAxle4AirPushAxle:
                    case SensorSettingPageChannelAxle5AirPushAxle:
                    case SensorSettingPageChannelAxle6AirPushAxle:
                    case SensorSettingPageChannelAxle7AirPushAxle:
                    case SensorSettingPageChannelAxle8AirPushAxle:
                    case SensorSettingPageChannelAxle9AirPushAxle:
                        processSensorSettingPageChannelAirPushAxle(frame); break;

                    case SensorSettingPageChannelAxle1AirSpring:
                    case SensorSettingPageChannelAxle2AirSpring:
                    case SensorSettingPageChannelAxle3AirSpring:
                    case SensorSettingPageChannelAxle4AirSpring:
                    case SensorSettingPageChannelAxle5AirSpring:
                    case SensorSettingPageChannelAxle6AirSpring:
                    case SensorSettingPageChannelAxle7AirSpring:
                    case SensorSettingPageChannelAxle8AirSpring:
                    case SensorSettingPageChannelAxle9AirSpring:
                        processSensorSettingPageChannelAirSpring(frame); break;

                    case SensorSettingPageChannelAxle1Air4Bags:
                    case SensorSettingPageChannelAxle2Air4Bags:
                    case SensorSettingPageChannelAxle3Air4Bags:
                    case SensorSettingPageChannelAxle4Air4Bags:
                    case SensorSettingPageChannelAxle5Air4Bags:
                    case SensorSettingPageChannelAxle6Air4Bags:
                    case SensorSettingPageChannelAxle7Air4Bags:
                    case SensorSettingPageChannelAxle8Air4Bags:
                    case SensorSettingPageChannelAxle9Air4Bags:
                        processSensorSettingPageChannelAir4Bags(frame); break;

                    case FlashEquipmentInfoLogin:
                        processFlashEquipmentInfoLogin(frame); break;
                    case FlashEquipmentInfoLoginAsAdmin:
                        handleFlashLoginAsAdmin(frame); break;
                    case FlashEquipmentInfoSerialNumber:
                        handleSerialNumber(frame); break;
                    case FlashEquipmentInfoFwVersion:
                        processFlashEquipmentInfoFwVersion(frame); break;

                    case ErrorReportClientConnectionError:
                        handleErrorReportClientConnectionError(frame); break;
                    case ErrorReportCheckSumError:
                        handleErrorReportCheckSumError(frame); break;
                    case ErrorReportPacketVersionError:
                        processErrorReportPacketVersionError(frame); break;

                    case UserConfig01:
                        processUserConfig01(frame); break;

                    case ModemInfo:
                        processModemInfo(frame); break;
                    case FlashEquipmentInfoClientConnected:
                        processFlashEquipmentInfoClientConnected(frame); break;

                    default:
                        break;
                }
            }

            // The next frame is cut from the shifted buffer. A null result ends the loop and
            // leaves any partial remainder buffered.
            data = extractFrame(receiveBuffer, recvDataSize);
        }
    }


    /**
     * Push auto-zero values are parsed as ints and delivered to
     * calibrationListener.onReceivePushAutoZero only when all convert.
     */
    public final void processFlashEmptyFullCalibrationPushAutoZero(final Packet packet) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationPushAutoZero(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] btnPushAutoZero = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                btnPushAutoZero[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }

        if (calibrationListener != null) {
            calibrationListener.onReceivePushAutoZero(btnPushAutoZero);
        }
    }

    /**
     * Middle-state sensor ADC values are parsed as ints and sent without the action.
     */
    public final void processFlashEmptyFullCalibrationMiddleSensorAdc(final Packet packet) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationMiddleSensorAdc(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] sensorChannels = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                sensorChannels[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }

        if (calibrationListener != null) {
            calibrationListener.onReceiveMiddleSensorAdc(sensorChannels);
        }
    }

    /**
     * The strings are decoded as EUC-KR, parsed as ints and forwarded with the action to
     * onReceiveChannelLoadCell6Tractor.
     */
    public final void processSensorSettingPageChannelLoadCell6Tractor(final Packet packet) {
        logSeparator();
        logger.d("processSensorSettingPageChannelLoadCell6Tractor(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData("EUC-KR");
        if (dataArray == null) {
            return;
        }

        final int[] channel6Chassis = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                channel6Chassis[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }

        if (sensorSettingPageListener != null) {
            sensorSettingPageListener.onReceiveChannelLoadCell6Tractor(packet.getAction(), channel6Chassis);
        }
    }

    /**
     * Uses the default getStringArrayData(). Int channel values are forwarded with the action to
     * onReceiveChannelLoadCell6Trailer.
     */
    public final void processSensorSettingPageChannelLoadCell6Trailer(final Packet packet) {
        logSeparator();
        logger.d("processSensorSettingPageChannelLoadCell6Trailer(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] channel6Chassis = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                channel6Chassis[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }

        if (sensorSettingPageListener != null) {
            sensorSettingPageListener.onReceiveChannelLoadCell6Trailer(packet.getAction(), channel6Chassis);
        }
    }

    /**
     * Shared by the nine Axle1..9SpringSingle channel codes. Int channels are forwarded with the
     * action.
     */
    public final void processSensorSettingPageChannelSpringSingle(final Packet packet) {
        logSeparator();
        logger.d("processSensorSettingPageChannelSpringSingle(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] springSingle = new int[dataArray.length];
        int idx = 0;

        for (String data : dataArray) {
            try {
                springSingle[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }

        if (sensorSettingPageListener != null) {
            sensorSettingPageListener.onReceiveChannelSpringSingle(packet.getAction(), springSingle);
        }
    }

    /**
     * Shared by the nine Axle1..9SpringSingle2Stage channel codes, with the same int parsing and
     * the action passed along.
     */
    public final void processSensorSettingPageChannelSpringSingle2Stage(final Packet packet) {
        logSeparator();
        logger.d("processSensorSettingPageChannelSpringSingle2Stage(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] springSingle2Stage = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                springSingle2Stage[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }

        if (sensorSettingPageListener != null) {
            sensorSettingPageListener.onReceiveChannelSpringSingle2Stage(packet.getAction(), springSingle2Stage);
        }
    }

    /**
     * Command UnitWeightLoadCellGroupMiddleAdc lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupMiddleAdc(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupMiddleAdc(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] middleAdc = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                middleAdc[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupMiddleWeight lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupMiddleWeight(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupMiddleWeight(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] middleWeight = new int[dataArray.length];
        int idx = 0;

        for (String data : dataArray) {
            try {
                middleWeight[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupSensor1Index lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupSensor1Index(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor1Index(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] sensor1Index = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                sensor1Index[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightLoadCellGroupSensor2Index lands here, with integer parsing.
     */
    public final void processUnitWeightLoadCellGroupSensor2Index(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightLoadCellGroupSensor2Index(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] sensor2Index = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                sensor2Index[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleSensor1ChIndex lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleSensor1ChIndex(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleSensor1ChIndex(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] unitAxleSensorCh = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                unitAxleSensorCh[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleSensor2ChIndex lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleSensor2ChIndex(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleSensor2ChIndex(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] sensor2Index = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                sensor2Index[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleSensor3ChIndex lands here, with integer parsing.
     */
    public final void processUnitWeightSpringTandemAxleSensor3ChIndex(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleSensor3ChIndex(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final int[] sensor3Index = new int[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                sensor3Index[idx++] = Integer.parseInt(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * Command UnitWeightSpringTandemAxleRatioFullHead lands here, with double parsing.
     */
    public final void processUnitWeightSpringTandemAxleRatioFullHead(
            final Packet packet) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleRatioFullHead(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final double[] unitTandemAxleRatio = new double[dataArray.length];
        int idx = 0;
        for (String data : dataArray) {
            try {
                unitTandemAxleRatio[idx++] = Double.parseDouble(data);
            } catch (Exception e) {
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(packet.getAction(), packet.getCommandCode());
                }
                return;
            }
        }
    }

    /**
     * The client count is passed as trimmed text with the action. It is not parsed, so any text
     * reaches the listener.
     */
    public final void processFlashEquipmentInfoClientConnected(final Packet packet) {
        logSeparator();
        logger.d("processFlashEquipmentInfoClientConnected(%s)", packet.getCommand().getStringValue());
        logSeparator();
        String clientCount = packet.getStringData().trim();

        if (deviceInfoListener != null) {
            deviceInfoListener.onReceiveFlashEquipmentInfoClientConnected(
                    packet.getAction(), clientCount);
        }
    }

    /**
     * The firmware version text is trimmed and forwarded without the action.
     */
    public final void processFlashEquipmentInfoFwVersion(final Packet packet) {
        logSeparator();
        logger.d("processFlashEquipmentInfoFwVersion(%s)", packet.getCommand().getStringValue());
        logSeparator();
        String fwVersion = packet.getStringData().trim(); // 소프트웨어 버전

        if (deviceInfoListener != null) {
            deviceInfoListener.onReceiveFirmwareVersion(fwVersion);
        }
    }

    /**
     * The login state is forwarded as trimmed text together with the action.
     */
    public final void processFlashEquipmentInfoLogin(
            final Packet packet) {
        logSeparator();
        logger.d("processFlashEquipmentInfoLogin(%s)", packet.getCommand().getStringValue());
        logSeparator();
        String loginState = packet.getStringData().trim();
        if (deviceInfoListener != null) {
            deviceInfoListener.onReceiveLogin(packet.getAction(), loginState);
        }
    }

    /**
     * Writes each value as at least six digits followed by '~'. Example: {1, 23} gives
     * "000001~000023~", and -5 gives "-00005~". A value longer than six digits is not cut, and
     * null gives "".
     */
    public final String formatIntArray(final int[] intValues) {
        final StringBuilder values = new StringBuilder();
        if (intValues != null) {
            for (int v : intValues) {
                values.append(String.format(Locale.US, "%06d~", v));
            }
        }
        return values.toString();
    }

    /**
     * Writes each value 20 characters wide with six decimals, zero-padded, followed by '~'.
     * Example: 1.5 gives "0000000000001.500000~". weights must be non-null, because the loop
     * dereferences it without a check.
     */
    public final String formatWeights(final double[] weights) {
        final StringBuilder values = new StringBuilder();
        for (double v : weights) {
            values.append(String.format(Locale.US, "%020.6f~", v));
        }
        return values.toString();
    }

    /**
     * Maps a signed byte to 0..255. Example: (byte) -16 becomes 240.
     */
    public final int toUnsigned(final byte b) {
        return Byte.toUnsignedInt(b);
    }

    /**
     * These setters only replace the reference. Handlers read the field at dispatch time, so a new
     * listener applies from the next frame, and null turns delivery off.
     */
    public void setBriteVioListener(BluetoothStateListener eventListener) {
        bluetoothEventListener = eventListener;
    }

    public void setOnReceiveSensorCanBufferListener(
            RawDataListener eventListener) {
        adcListener = eventListener;
    }

    public void setOnReceiveSensorSettingPageListener(
            ChannelDataListener eventListener) {
        sensorSettingPageListener = eventListener;
    }

    public void setOnReceiveWeightReportListener(
            WeightListener eventListener) {
        axleWeightListener = eventListener;
    }

    public void setOnReceiveHistoryListener(
            AxleWeightListener eventListener) {
        historyListener = eventListener;
    }

    public void setOnReceiveFlashCarSelectListener(
            AxleSettingListener eventListener) {
        axleSettingListener = eventListener;
    }

    public void setOnReceiveFlashEmptyFullCalibrationListener(
            MeasurementListener eventListener) {
        calibrationListener = eventListener;
    }

    public void setOnReceiveFlashEquipmentInfoListener(
            DeviceInfoListener eventListener) {
        deviceInfoListener = eventListener;
    }

    public void setOnReceiveUserConfigListener(
            UserConfigListener eventListener) {
        userConfigListener = eventListener;
    }

    public void setOnReceiveNetworkModuleListener(
            CommandResultListener eventListener) {
        networkModuleListener = eventListener;
    }

    public void setOnReceiveModemListener(ModemInfoListener eventListener) {
        modemInfoListener = eventListener;
    }

    public void setOnReceivePrintListener(PrintOutListener eventListener) {
        printOutListener = eventListener;
    }

    public void setOnReceiveErrorReportListener(
            ConnectionErrorListener eventListener) {
        errorListener = eventListener;
    }

    public void setOnReceiveInvalidDataListener(
            InvalidDataListener eventListener) {
        invalidDataListener = eventListener;
    }

    /**
     * Sends a command packet with no payload text. Write failures reported later by the transport
     * go to onConnectionLost(Exception).
     */
    public void sendCommand(Command commandCode) {
        logSeparator();
        final Packet packet = new Packet(commandCode);
        logSeparator();

        // toBytes runs outside the try, so an exception while encoding reaches the caller instead
        // of triggering stop.
        byte[] bytes = packet.toBytes();
        try {
            // Each send method hands writeData a different callback: this::onConnectionLost here,
            // this::disconnectOnException for functions and this::disconnectOnError for history
            // requests.
            writeData(bytes, this::onConnectionLost);

            // The keep-alive event is posted only after writeData returns without throwing.
            EventBus.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            // 연결이 끊어진 경우 처리
            stop();
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onDisconnected(deviceName, address);
            }
        }
    }

    /**
     * Sends a function packet with no payload. Later write failures go to disconnectOnException,
     * and a synchronous exception stops the transport and reports onDisconnected.
     */
    public void sendFunction(FunctionCommand functionCode) {
        logSeparator();
        final Packet functionPacket = new Packet(functionCode);
        logSeparator();

        byte[] bytes = functionPacket.toBytes();
        try {
            writeData(bytes, this::disconnectOnException);

            EventBus.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            // 연결이 끊어진 경우 처리
            stop();
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onDisconnected(deviceName, address);
            }
        }
    }

    /**
     * The history command is built together with bufferVal and numberVal. Later write failures go
     * to disconnectOnError.
     */
    public void sendHistoryCommand(HistoryCommand commandCode, int bufferVal, int numberVal) {
        logSeparator();
        final Packet packet = new Packet(commandCode, bufferVal, numberVal);
        logSeparator();

        byte[] bytes = packet.toBytes();
        try {
            writeData(bytes, this::disconnectOnError);

            EventBus.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            // 연결이 끊어진 경우 처리
            stop();
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onDisconnected(deviceName, address);
            }
        }
    }

    /**
     * Unlike connect, this neither calls initialize nor sets connecting. It acts only when the
     * shared transport exists and is in state NONE, and otherwise returns without any callback.
     */
    public void startAndConnect(final String address) {
        if (address == null || connecting) {
            return;
        }
        this.address = address;
        logger.d("startAndConnect(address=%s)", address);
        try {
            // Only start and connect while the connection is idle
            if (connection != null &&
                    connection.getState() == BluetoothConnection.ConnectionState.NONE) {
                // start runs before the connect call on both paths, even when the Bluetooth
                // adapter then turns out to be missing.
                connection.start();

                BluetoothDevice device;
                if (address.contains("/dev/")) {
                    final ConnectionParams cp = ConnectionParams.builder()
                            .address(address)
                            .deviceName("COM3")
                            .baudRate(115200)
                            .build();
                    deviceName = cp.getDeviceName();
                    connection.connect(cp);
                } else {
                    // The cast assumes the shared connection is a BluetoothConnectionManager. A
                    // ClassCastException here, or an IllegalArgumentException from getRemoteDevice
                    // for a malformed address, is caught below and reported through onError.
                    BluetoothAdapter adapter = ((BluetoothConnectionManager) connection).getBluetoothAdapter();
                    if (adapter != null) {
                        device = adapter.getRemoteDevice(address);
                        connection.connect(device);
                    } else {
                        if (bluetoothEventListener != null) {
                            bluetoothEventListener.onBluetoothNotSupported();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onError(e);
            }
        }
    }

    /**
     * Starts the existing transport, if there is one. It does not reattach observers and does not
     * create a transport.
     */
    public void start() {
        if (connection != null) {
            connection.start();
        }
    }

    /**
     * Leaves the transport object in place (it is neither destroyed nor set to null), so start or
     * startAndConnect can reuse it. Those calls do not reattach the observers; only
     * observeBluetoothData does.
     */
    public void stop() {
        if (connection != null) {
            // observer 해제를 disconnect보다 먼저 실행
            detachObservers(connection);

            connection.stop();
        }

        // The flags are cleared here because the detached observers can no longer receive the NONE
        // state that stopping may produce.
        connected = false;
        connecting = false;
    }

    /**
     * After restart the transport runs without this instance's LiveData observers, since stop
     * removed them and start does not restore them.
     */
    public void restart() {
        stop();
        start();
    }

    /**
     * Observer removal must happen on the main thread. A caller on any other thread posts it there
     * and waits for it to finish.
     */
    public final void detachObservers(final BluetoothConnection connection) {
        if (connection == null) return;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeObservers(connection);
        } else {
            // The latch makes a background caller wait until removal is finished, so the observers
            // are gone before that caller goes on to stop or replace the transport.
            final CountDownLatch latch = new CountDownLatch(1);
            HandlerCompat.createAsync(Looper.getMainLooper()).post(
                    () -> runAndCountDown(connection, latch)
            );
            try {
                latch.await(); // 현재 스레드를 메인 스레드 작업 완료까지 대기상태로 변경
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait is abandoned. The posted removal can
                // still run later on the main thread.
                Thread.currentThread().interrupt();
                logger.e("detachObservers interrupted: %s", e.getMessage());
            }
        }
    }

    /**
     * Must run on the main thread, because LiveData.removeObserver asserts it. Each field is
     * nulled after removal, so a repeated call is a no-op. connection must be the transport the
     * observers were registered on.
     */
    public final void removeObservers(BluetoothConnection connection) {
        if (stateChangeObserver != null) {
            connection.getStateData().removeObserver(stateChangeObserver);
            stateChangeObserver = null;
        }
        if (receivedDataObserver != null) {
            connection.getReceivedData().removeObserver(receivedDataObserver);
            receivedDataObserver = null;
        }
        if (connectionFailedObserver != null) {
            connection.getConnectionFailedData().removeObserver(connectionFailedObserver);
            connectionFailedObserver = null;
        }
        if (connectionLostObserver != null) {
            connection.getConnectionLostData().removeObserver(connectionLostObserver);
            connectionLostObserver = null;
        }
        if (deviceInfoObserver != null) {
            connection.getDeviceInfoData().removeObserver(deviceInfoObserver);
            deviceInfoObserver = null;
        }
        if (bondKeyMissingObserver != null) {
            connection.getBondKeyMissingData().removeObserver(bondKeyMissingObserver);
            bondKeyMissingObserver = null;
        }
        if (encryptionChangeObserver != null) {
            connection.getEncryptionChangeData().removeObserver(encryptionChangeObserver);
            encryptionChangeObserver = null;
        }
    }

    /**
     * Shared by the nine Axle1..9SpringTandem channel codes. Int channels are forwarded with the
     * action once all parse.
     */
    public final void handleChannelSpringTandem(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageChannelSpringTandem(%s)", frame.getCommand().getStringValue());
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

        if (sensorSettingPageListener != null)
            sensorSettingPageListener.onReceiveChannelSpringTandem(frame.getAction(), array);
    }

    /**
     * Command UnitWeightLoadCellGroupSensor3Index lands here, with integer parsing.
     */
    public final void handleLoadCellGroupSensor3Index(final Packet frame) {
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

    /**
     * Command UnitWeightSpringTandemAxleSensor4ChIndex lands here, with integer parsing.
     */
    public final void handleSpringTandemAxleSensor4ChIndex(final Packet frame) {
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

    /**
     * Prints the dashed divider that brackets each handler's trace line in the debug log.
     */
    public final void logSeparator() {
        logger.d("---------------------------------------");
    }

    /**
     * The admin login state is passed as trimmed text with the action.
     */
    public final void handleFlashLoginAsAdmin(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processFlashEquipmentInfoLoginAsAdmin(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData().trim();
        if (deviceInfoListener != null)
            deviceInfoListener.onReceiveLoginAsAdmin(frame.getAction(), s);
    }

    /**
     * Shared by the nine Axle1..9Air4Bags string codes. It decodes a single EUC-KR string and
     * forwards it without the action and without validation.
     */
    public final void handleStringAir4Bags(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringAir4Bags(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData("EUC-KR");
        if (sensorSettingPageListener != null)
            sensorSettingPageListener.onReceiveStringAir4Bags(s);
    }

    /**
     * Command UnitWeightLoadCellGroupSensor4Index lands here, with integer parsing.
     */
    public final void handleLoadCellGroupSensor4Index(final Packet frame) {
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

    /**
     * Command UnitWeightSpringTandemAxleSensorCount lands here, with integer parsing.
     */
    public final void handleSpringTandemAxleSensorCount(final Packet frame) {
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

    /**
     * The serial number is forwarded as trimmed text with the action, not as a number, so leading
     * zeros are kept.
     */
    public final void handleSerialNumber(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processFlashEquipmentInfoSerialNumber(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData().trim();
        if (deviceInfoListener != null)
            deviceInfoListener.onReceiveSerialNumber(frame.getAction(), s);
    }

    /**
     * Shared by the nine Axle1..9AirPushAxle string codes. A single EUC-KR string is forwarded
     * without the action.
     */
    public final void handleStringAirPushAxle(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringAirPushAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData("EUC-KR");
        if (sensorSettingPageListener != null)
            sensorSettingPageListener.onReceiveStringAirPushAxle(s);
    }

    /**
     * Command UnitWeightLoadCellGroupSensor5Index lands here, with integer parsing.
     */
    public final void handleLoadCellGroupSensor5Index(final Packet frame) {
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

    /**
     * Command UnitWeightSpringTandemAxleSensorTotalAmount lands here, with integer parsing.
     */
    public final void handleSpringTandemAxleTotalAmount(final Packet frame) {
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

    /**
     * The finally block releases the latch even if removal throws, so the thread waiting in
     * detachObservers is not left blocked; the exception itself then surfaces on the main thread.
     */
    public final void runAndCountDown(final BluetoothConnection connection, final CountDownLatch latch) {
        try {
            this.removeObservers(connection);
        } finally {
            latch.countDown();
        }
    }

    /**
     * History date-time text is forwarded as is with the action, and may be null.
     */
    public final void handleHistoryDateTime(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processHistoryDateTime(%s)", frame.getHistoryCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData();
        if (historyListener != null)
            historyListener.onReceiveDateTime(frame.getAction(), s);
    }

    /**
     * Shared by the nine Axle1..9AirSpring string codes. A single EUC-KR string is forwarded
     * without validation.
     */
    public final void handleStringAirSpring(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringAirSpring(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String s = frame.getStringData("EUC-KR");
        if (sensorSettingPageListener != null)
            sensorSettingPageListener.onReceiveStringAirSpring(s);
    }

    /**
     * Command UnitWeightLoadCellGroupSensor6Index lands here, with integer parsing.
     */
    public final void handleLoadCellGroupSensor6Index(final Packet frame) {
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

    /**
     * Command UnitWeightSpringTandemAxleSumRealAdc lands here, with integer parsing.
     */
    public final void handleSpringTandemAxleSumRealAdc(final Packet frame) {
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
     * Write-error callback for sendCommand(Command, String). It stops the transport and reports
     * onDisconnected with the current name and address.
     */
    public final void onConnectionError(Exception exception) {
        stop();

        if (bluetoothEventListener != null)
            bluetoothEventListener.onDisconnected(this.deviceName, this.address);
    }

    /**
     * Empty-state history weights are parsed as ints and logged one by one, and delivered only
     * when all of them parse.
     */
    public final void handleHistoryEmptyAxleWeight(Packet frame) {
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
                // i advances only after the log line, so each line shows the index that was just
                // filled, for example "values[0]: 3200".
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

    /**
     * Returns early when either the array or the listener is missing; EUC-KR strings are forwarded
     * without the action.
     */
    public final void handleStringLoadCell4Tractor(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringLoadCell4Tractor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData("EUC-KR");
        if (s == null || sensorSettingPageListener == null)
            return;

        sensorSettingPageListener.onReceiveStringLoadCell4Tractor(s);
    }

    /**
     * Command UnitWeightLoadCellGroupSensor7Index lands here, with integer parsing.
     */
    public final void handleLoadCellGroupSensor7Index(final Packet frame) {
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

    /**
     * Command UnitWeightSpringTandemAxleTandemTotalWeight lands here, with integer parsing.
     */
    public final void handleSpringTandemAxleTandemTotalWeight(final Packet frame) {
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

    /**
     * Write-error callback for sendCommand(Command). Unlike the event overload
     * onConnectionLost(ConnectionLostEvent), this one stops the transport and reports
     * onDisconnected.
     */
    public final void onConnectionLost(Exception exception) {
        stop();

        if (bluetoothEventListener != null)
            bluetoothEventListener.onDisconnected(this.deviceName, this.address);
    }

    /**
     * Full-state history weights are parsed as ints and passed to
     * historyListener.onReceiveFullAxleWeight only when every entry converts.
     */
    public final void handleHistoryFullAxleWeight(Packet frame) {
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

    /**
     * Trailer counterpart of the 4-cell string page, with the same early return and EUC-KR
     * forwarding.
     */
    public final void handleStringLoadCell4Trailer(final Packet frame) {
        Logger logger = this.logger;
        logSeparator();
        logger.d("processSensorSettingPageStringLoadCell4Trailer(%s)", frame.getCommand().getStringValue());
        logSeparator();

        final String[] s = frame.getStringArrayData("EUC-KR");
        if (s == null || sensorSettingPageListener == null)
            return;

        sensorSettingPageListener.onReceiveStringLoadCell4Trailer(s);
    }

    /**
     * Command UnitWeightLoadCellGroupSensor8Index lands here, with integer parsing.
     */
    public final void handleLoadCellGroupSensor8Index(final Packet frame) {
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

    /**
     * Command UnitWeightSpringTandemAxleVa lands here, with double parsing.
     */
    public final void handleSpringTandemAxleVa(final Packet frame) {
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
     * Cuts the first frame from the front of bytes, looking only at the first count bytes. It
     * returns the bytes from index 0 up to and including the LF of the first terminator found at
     * index 21 or later, or null. Example: with count 30, ',' at 25, CR at 28 and LF at 29, all 30
     * bytes form the frame.
     */
    public final byte[] extractFrame(final byte[] bytes, final int count) {
        // Both the array length and count must reach 22. With the 300-byte receiveBuffer, in
        // practice only count matters.
        if (bytes.length < MIN_BYTES_TO_PARSE || count < MIN_BYTES_TO_PARSE) {
            return null;
        }

        // Frames must begin at index 0 with '@'. Leading junk is not skipped, so it makes the
        // buffer unparsable.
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
            b = bytes[i];
            byteList.add(b);

            // frame ends with ',' four bytes before "\r\n"
            if ((i >= MIN_BYTES_TO_PARSE - 1)
                && bytes[i - 4] == ','
                && bytes[i - 1] == CR // '\r'
                && bytes[i] == LF) // '\n'
            {
                // A terminator is only tested from index 21 on, so a CR LF earlier in the data
                // stays inside the frame, and bytes[i - 4] never goes below index 17.
                endFrame = true;
                break;
            } else {
                i++;
            }

            if (!endFrame) {
                // Stopping at count keeps stale bytes beyond recvDataSize, left there by earlier
                // shifts, from ever being read.
                if (i >= count) // 전달된 bytes 읽었음.
                    break;
            }
        } while (true);

        // No terminator within count bytes: nothing is consumed, and the caller decides whether to
        // wait or discard.
        if (!endFrame)
            return null;

        // The boxed list is copied into a plain array of exactly i + 1 bytes.
        byte[] parsedBytes = new byte[byteList.size()];

        int j = 0;
        for (Byte by : byteList) {
            parsedBytes[j++] = by;
        }

        return parsedBytes;
    }

    /**
     * Appends '~' unless the message is null, empty, or already ends in '~'. Example: "12" becomes
     * "12~", "12~" is sent as it is, and "" stays empty. Later write errors go to
     * onConnectionError.
     */
    public void sendCommand(final Command command, final String message) {
        String s = message;

        if (s != null && s.length() > 0 && '~' != s.charAt(s.length() - 1))
            s += "~";

        logSeparator();

        Packet frame = new Packet(command, s);
        logSeparator();

        final byte[] bytes = frame.toBytes();
        try {
            // send the frame
            writeData(bytes, new ErrorListener() {
                @Override
                public void onError(Exception exception) {
                    onConnectionError(exception);
                }
            });
            // Posted only when writeData returns without throwing.
            EventBus.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            stop();

            if (bluetoothEventListener != null)
                bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    /**
     * Applies the same '~' rule as the string sendCommand. The inline error callback stops the
     * transport and reports onDisconnected, the same as the catch block below.
     */
    public void sendFunction(final FunctionCommand command, final String message) {
        String s = message;

        if (s != null && s.length() > 0 && '~' != s.charAt(s.length() - 1))
            s += "~";

        logSeparator();

        Packet frame = new Packet(command, s);
        logSeparator();

        final byte[] bytes = frame.toBytes();
        try {
            // send the frame
            writeData(bytes, new ErrorListener() {
                @Override
                public void onError(Exception exception) {
                    stop();

                    if (bluetoothEventListener != null)
                        bluetoothEventListener.onDisconnected(deviceName, address);
                }
            });
            EventBus.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            stop();

            if (bluetoothEventListener != null)
                bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    /**
     * Pads message on the right with spaces to requiredLength and then turns every space into NUL,
     * including spaces inside the message itself. Example: "AB" with 5 becomes "AB\0\0\0" and is
     * sent as "AB\0\0\0~". A longer message is not shortened.
     */
    public void sendCommand(Command command, String message, int requiredLength) {
        String msg = String.format("%-" + Integer.toString(requiredLength) + "s", message);
        sendCommand(command, msg.replace(' ', '\0'));
    }

    /**
     * Formats a single int as "%06d~", so 42 is sent as "000042~", and the string overload then
     * adds no second '~'.
     */
    public void sendFunction(FunctionCommand command, int intValue) {
        sendFunction(command, String.format(Locale.US, "%06d~", intValue));
    }

    /**
     * Command counterpart of the int function sender, with the same six-digit, '~'-terminated
     * format.
     */
    public void sendCommand(Command command, int intValue) {
        sendCommand(command, String.format(Locale.US, "%06d~", intValue));
    }

    /**
     * Each value becomes a six-digit field ending in '~'. A null array produces an empty payload,
     * to which no '~' is added.
     */
    public void sendFunction(FunctionCommand command, int[] arrayData) {
        sendFunction(command, formatIntArray(arrayData));
    }

    /**
     * Command counterpart of the int-array sender, using formatIntArray.
     */
    public void sendCommand(Command command, int[] arrayData) {
        sendCommand(command, formatIntArray(arrayData));
    }

    /**
     * Each double becomes a 20-character field with six decimals ending in '~'. arrayData must be
     * non-null, since formatWeights does not check for null.
     */
    public void sendCommand(Command command, double[] arrayData) {
        sendCommand(command, formatWeights(arrayData));
    }

    /**
     * A double[] goes through formatWeights. Anything else is cast to int[], so null gives an
     * empty payload and any other type throws ClassCastException before sending.
     */
    public void sendCommand(Command command, Object arrayData) {
        sendCommand(command, arrayData instanceof double[] ? formatWeights((double[]) arrayData) : formatIntArray((int[]) arrayData));
    }
}
