package device;

import android.content.Context;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.ChannelDataListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.DeviceInfoListener;
import listener.HistoryListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.ModemInfoListener;
import listener.NetworkModuleListener;
import app.britevio.listener.PrintOutListener;
import listener.SensorSettingPageListener;
import app.britevio.listener.UserConfigListener;
import app.britevio.listener.WeightListener;
import app.britevio.util.StringUtil;

import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

/**
 * Receives link events and device packets, turns each packet into typed values and hands them to
 * the matching listener. Every listener and the callback may be null; a null target makes that
 * step a silent no-op.
 */
public class BriteVioDevice implements DataReceiveListener {
    public final Logger logger;

    public BluetoothCallback bluetoothEventListener;
    /**
     * Static, so every BriteVioDevice instance shares this one connection.
     */
    public static BluetoothService connection = null;
    public String address;
    public String deviceName = null;
    public byte[] receiveBuffer;
    public int recvDataSize;

    public boolean connected = false;
    public boolean connecting = false;
    /**
     * Volatile so a write on one thread is seen by reads on other threads without further locking.
     */
    public volatile boolean bondKeyMissing = false;

    public DeviceInfoListener deviceInfoListener;
    public CommandResultListener commandResultListener;
    public MeasurementListener measurementListener;
    public WeightListener weightListener;
    public NetworkModuleListener networkModuleListener;
    public HistoryListener historyListener;
    public SensorSettingPageListener sensorSettingPageListener;
    public ChannelDataListener channelDataListener;
    public PrintOutListener printOutListener;
    public UserConfigListener userConfigListener;
    public ModemInfoListener modemInfoListener;
    public InvalidDataListener invalidDataListener;
    public AxleSettingListener axleSettingListener;

    public androidx.lifecycle.b0_2 connectionFailedObserver;
    public androidx.lifecycle.b0_2 deviceInfoObserver;
    public androidx.lifecycle.b0_2 connectionLostObserver;
    public androidx.lifecycle.b0_2 bondKeyMissingObserver;
    public androidx.lifecycle.b0_2 encryptionChangeObserver;
    public androidx.lifecycle.b0_2 receivedDataObserver;
    public androidx.lifecycle.b0_2 stateChangeObserver;

    public final void onDataReceived(ReceivedDataEvent event) {
        logger.d("네트워크모듈 데이터 수신");
        processData(event.data, event.length);
    }

    /**
     * Only connecting is cleared here; connected stays true until a NONE state change arrives.
     */
    public final void onConnectionLost(ConnectionLostEvent event) {
        connecting = false;
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onGetToastMessageKey("device_connection_was_lost");
        }
    }

    /**
     * The error callback runs before the toast key, each behind its own null check, so the
     * listener sees the failure before the user message.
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
     * The display name sent to the callback falls back to the address when deviceName is null or
     * empty. States other than CONNECTING, CONNECTED and NONE are logged and otherwise ignored.
     */
    public final void onStateChange(StateHolder event) {
        logger.d("STATE_CHANGE: " + event.state);

        switch (event.state) {
            case CONNECTING: {
                if (bluetoothEventListener != null) {
                   bluetoothEventListener.onConnecting(StringUtil.isEmpty(deviceName) ? address : deviceName, address);
                }
                break;
            }
            case CONNECTED: {
                // Resets the received byte count on every new connection, so bytes counted on an
                // earlier link are not carried into this one.
                recvDataSize = 0;
                logger.d("네트워크모듈 연결 -> recvDataSize=0로 초기화");
                connected = true;
                connecting = false;

                if (bluetoothEventListener != null) {
                    bluetoothEventListener.onConnected(StringUtil.isEmpty(deviceName) ? address : deviceName, address);
                }
                break;
            }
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
     * deviceName keeps event.second even when it is empty, so later state callbacks fall back to
     * the address, while this callback falls back to event.first.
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
    public BriteVioDevice(Context context, BluetoothCallback callback) {
        Application app = Application.getInstance();
        logger = app != null ? app.logger : new Logger("BriteVio");

        // 콜백 설정
        this.bluetoothEventListener = callback;
    }

    public static String getAddress2(BriteVioDevice device) {
        return device.address;
    }

    public static String getDeviceName(BriteVioDevice device) {
        return device.deviceName;
    }

    public static BluetoothCallback getConnectionCallback(BriteVioDevice device) {
        return device.bluetoothEventListener;
    }

    /**
     * Stops first, then reports the disconnect. Unlike the state callbacks, deviceName is passed
     * as is and may be null.
     */
    public final void disconnectOnError(Exception e) {
        stop();
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    public final void disconnectOnException(Exception e) {
        stop();
        if (bluetoothEventListener != null) {
            bluetoothEventListener.onDisconnected(deviceName, address);
        }
    }

    public final void processHistoryLocation2(Packet p) {
        logSeparator();
        logger.d("processHistoryLocation(%s)", p.getFunction().getStringValue());
        logSeparator();

        // Passed on without trimming, unlike the modem info and user config strings.
        String location = p.getStringData();
        if (historyListener != null) {
            historyListener.onReceiveLocation(p.getAction(), location);
        }
    }

    public final void processHistoryMiddleAxleWeight2(Packet p) {
        logSeparator();
        logger.d("processHistoryMiddleAxleWeight(%s)", p.getFunction().getStringValue());
        logSeparator();

        // All-or-nothing parse. One non-integer element reports invalid data and drops the whole
        // packet. For example, ["120","x","95"] gives onInvalidData and no weight callback. A null
        // array reports nothing, and an empty array delivers an empty int[].
        String[] array = p.getStringArrayData();
        if (array != null) {
            int[] data = new int[array.length];
            // j always advances with i, so data has exactly array.length entries in the received
            // order.
            for (int i = 0, j = 0; i < array.length; i++) {
                try {
                    // Integer.parseInt accepts no surrounding spaces and nothing outside the int
                    // range, so " 120" or "3000000000" count as invalid data.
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

    public final void processSensorSettingPageStringLoadCell6Tractor(Packet p) {
        logSeparator();
        logger.d("processSensorSettingPageStringLoadCell6Tractor(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Sensor setting page strings are decoded as EUC-KR, because they can carry non-ASCII
        // text. The other handlers use the default decoding of getStringArrayData().
        String[] array = p.getStringArrayData("EUC-KR");
        if (array != null) {
            if (sensorSettingPageListener != null) {
                sensorSettingPageListener.onReceiveStringLoadCell6Tractor(array);
            }
        }
    }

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

    public final void processLiftAxleStatus(Packet p) {
        logSeparator();
        logger.d("processLiftAxleStatus(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Same all-or-nothing integer parse as the other array handlers. Any bad element means the
        // weight listener gets nothing for this packet.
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

            if (weightListener != null) {
                weightListener.onReceiveLiftAxleStatus(data);
            }
        }
    }

    public final void processWeightReportAxleError(Packet p) {
        logSeparator();
        logger.d("processWeightReportAxleError(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Axle error codes are parsed with the same rules as the axle weights. A null array is
        // dropped without an invalid-data report.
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

            if (weightListener != null) {
                weightListener.onReceiveAxleError(data);
            }
        }
    }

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

            if (weightListener != null) {
                weightListener.onReceiveAxleWeight(data);
            }
        }
    }

    public final void processModemInfo(Packet p) {
        logSeparator();
        logger.d("processModemInfo(%s)", p.getCommand().getStringValue());
        logSeparator();

        // trim() strips leading and trailing characters up to and including space, so padding and
        // control bytes around the text are not passed to the listener.
        String info = p.getStringData().trim();
        if (modemInfoListener != null) {
            modemInfoListener.onReceiveModemInfo(p.getAction(), info);
        }
    }

    public final void processUserConfig01(Packet p) {
        logSeparator();
        logger.d("processUserConfig01(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Trimmed the same way as the modem info before it reaches the listener.
        String config = p.getStringData().trim();
        if (userConfigListener != null) {
            userConfigListener.onReceiveUserConfig01(p.getAction(), config);
        }
    }

    public final void processNetworkModuleAutoSetSensorLink(Packet p) {
        logSeparator();
        logger.d("processNetworkModuleAutoSetSensorLink(%s)", p.getFunction().getStringValue());
        logSeparator();

        String data = p.getStringData();
        // A null or empty payload is ignored without an invalid-data report. Only a parsable
        // payload produces a callback.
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
                // Only the value 1 means enabled. Any other integer means disabled, for example
                // "0" or "2" gives false, and "+1" parses to 1 and gives true.
                networkModuleListener.onReceiveAutoSetSensorLink(value == 1);
            }
        }
    }

    public final void processNetworkModuleCalWeight(Packet p) {
        logSeparator();
        logger.d("processNetworkModuleCalWeight(%s)", p.getFunction().getStringValue());
        logSeparator();

        // The payload is never read. Receiving this function alone reports success, so the
        // listener always gets true.
        if (networkModuleListener != null) {
            networkModuleListener.onReceiveCalWeight(true);
        }
    }

    public final void processNetworkModuleCalcLoadCellWeight(Packet p) {
        logSeparator();
        logger.d("processNetworkModuleCalcLoadCellWeight(%s)", p.getFunction().getStringValue());
        logSeparator();

        // As with the calibration weight, the payload is not examined and the result is always
        // true.
        if (networkModuleListener != null) {
            networkModuleListener.onReceiveCalcLoadCellWeight(true);
        }
    }

    public final void processUnitWeightSpringSingleAxleAlgorithm2(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleAlgorithm(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        // A parse failure still reports invalid data with the action and command code, even though
        // valid values go nowhere.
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

    public final void processUnitWeightSpringTandemAxleVb(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleVb(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        // Parsed as double, not int. Double.parseDouble trims surrounding whitespace and accepts
        // forms such as "1.5", "1e3" and "NaN", so these count as valid where the integer handlers
        // would report invalid data.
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

    public final void processUnitWeightSpringTandemAxleVc(Packet p) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleVc(%s)", p.getCommand().getStringValue());
        logSeparator();

        // Values are only validated; no listener receives them.
        String[] array = p.getStringArrayData();
        // Same double parsing rules as the Vb handler. One unparsable element reports invalid data
        // and stops the loop.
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
}
