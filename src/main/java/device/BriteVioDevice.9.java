package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import androidx.lifecycle.Observer;
import bus.EventDispatcher;
import com.torvalor.util.Logger;
import event.KeepAliveEvent;
import handler.HandlerFactory;
import java.util.concurrent.CountDownLatch;
import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.AxleWeightListener;
import app.britevio.listener.ChannelDataListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.ModemInfoListener;
import app.britevio.listener.PrintOutListener;
import app.britevio.listener.RawDataListener;
import app.britevio.listener.UserConfigListener;
import app.britevio.listener.WeightListener;

/**
 * Receives frames from the shared connection and turns their text fields into typed values for one
 * listener per data kind. Every dispatch checks the listener for null first, so an unset listener
 * just drops that data.
 */
public class BriteVioDevice implements DataReceiveListener {

    /**
     * Static, so one connection is shared by every BriteVioDevice instance.
     */
    public static BluetoothConnection connection;
    public boolean connected = false;
    public boolean connecting = false;
    public BluetoothStateListener bluetoothEventListener;
    public CommandResultListener networkModuleListener;
    public WeightListener axleWeightListener;
    public AxleWeightListener historyListener;
    public ChannelDataListener channelListener;
    public AxleSettingListener axleLinkListener;
    public MeasurementListener calibrationListener;
    public DeviceInfoListener adminListener;
    public UserConfigListener userConfigListener;
    public ModemInfoListener modemListener;
    public RawDataListener adcListener;
    public PrintOutListener printListener;
    public ConnectionErrorListener errorListener;
    public InvalidDataListener invalidDataListener;
    public final Logger logger;
    public String address;
    public String deviceName = null;
    public byte[] buffer;
    public int bufferPosition;
    // Observable data listeners
    public Observer stateObserver;
    public Observer receivedDataObserver;
    public Observer connectionFailedObserver;
    public Observer connectionLostObserver;
    public Observer deviceInfoObserver;
    public Observer bondKeyMissingObserver;
    public Observer encryptionChangeObserver;

    public final void processFlashEmptyFullCalibrationPushAutoZero(final Frame packet) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationPushAutoZero(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        // A frame without array data is dropped silently, and invalid data is not reported. An
        // empty array, in contrast, is passed on as an empty int[].
        if (dataArray == null) {
            return;
        }

        final int[] btnPushAutoZero = new int[dataArray.length];
        int idx = 0;
        // One element that fails to parse aborts the whole frame. The listener never gets a
        // partial array, and the invalid-data listener gets the frame's action and command code.
        // parseInt does not trim, so " 12" is rejected, and so is any value outside the int range.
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

        // The calibration callbacks get only the parsed values, not the frame's action; the
        // channel callbacks below also get the action.
        if (calibrationListener != null) {
            calibrationListener.onReceivePushAutoZero(btnPushAutoZero);
        }
    }

    public final void processFlashEmptyFullCalibrationMiddleSensorAdc(final Frame packet) {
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

    public final void processSensorSettingPageChannelLoadCell6Tractor(final Frame packet) {
        logSeparator();
        logger.d("processSensorSettingPageChannelLoadCell6Tractor(%s)", packet.getCommand().getStringValue());
        logSeparator();

        // Only this handler decodes its data as EUC-KR. The other handlers use the default
        // overload.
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

        if (channelListener != null) {
            channelListener.onReceiveChannelLoadCell6Tractor(packet.getAction(), channel6Chassis);
        }
    }

    public final void processSensorSettingPageChannelLoadCell6Trailer(final Frame packet) {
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

        if (channelListener != null) {
            channelListener.onReceiveChannelLoadCell6Trailer(packet.getAction(), channel6Chassis);
        }
    }

    public final void processSensorSettingPageChannelSpringSingle(final Frame packet) {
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

        if (channelListener != null) {
            channelListener.onReceiveChannelSpringSingle(packet.getAction(), springSingle);
        }
    }

    public final void processSensorSettingPageChannelSpringSingle2Stage(final Frame packet) {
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

        if (channelListener != null) {
            channelListener.onReceiveChannelSpringSingle2Stage(packet.getAction(), springSingle2Stage);
        }
    }

    public final void processUnitWeightLoadCellGroupMiddleAdc(
            final Frame packet) {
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

    public final void processUnitWeightLoadCellGroupMiddleWeight(
            final Frame packet) {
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

    public final void processUnitWeightLoadCellGroupSensor1Index(
            final Frame packet) {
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

    public final void processUnitWeightLoadCellGroupSensor2Index(
            final Frame packet) {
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

    public final void processUnitWeightSpringTandemAxleSensor1ChIndex(
            final Frame packet) {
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

    public final void processUnitWeightSpringTandemAxleSensor2ChIndex(
            final Frame packet) {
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

    public final void processUnitWeightSpringTandemAxleSensor3ChIndex(
            final Frame packet) {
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

    public final void processUnitWeightSpringTandemAxleRatioFullHead(
            final Frame packet) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleRatioFullHead(%s)", packet.getCommand().getStringValue());
        logSeparator();

        final String[] dataArray = packet.getStringArrayData();
        if (dataArray == null) {
            return;
        }

        final double[] unitTandemAxleRatio = new double[dataArray.length];
        int idx = 0;
        // Unlike parseInt, parseDouble ignores leading and trailing whitespace and accepts "NaN"
        // and "Infinity". Those values therefore pass this check.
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

    public final void processFlashEquipmentInfoClientConnected(final Frame packet) {
        logSeparator();
        logger.d("processFlashEquipmentInfoClientConnected(%s)", packet.getCommand().getStringValue());
        logSeparator();
        // Surrounding whitespace is trimmed before the value reaches the listener. The action is
        // passed along with the client count.
        String clientCount = packet.getStringData().trim();

        if (adminListener != null) {
            adminListener.onReceiveFlashEquipmentInfoClientConnected(
                    packet.getAction(), clientCount);
        }
    }

    public final void processFlashEquipmentInfoFwVersion(final Frame packet) {
        logSeparator();
        logger.d("processFlashEquipmentInfoFwVersion(%s)", packet.getCommand().getStringValue());
        logSeparator();
        String fwVersion = packet.getStringData().trim(); // 소프트웨어 버전

        if (adminListener != null) {
            adminListener.onReceiveFirmwareVersion(fwVersion);
        }
    }

    public final void processFlashEquipmentInfoLogin(
            final Frame packet) {
        logSeparator();
        logger.d("processFlashEquipmentInfoLogin(%s)", packet.getCommand().getStringValue());
        logSeparator();
        String loginState = packet.getStringData().trim();
        if (adminListener != null) {
            adminListener.onReceiveLogin(packet.getAction(), loginState);
        }
    }

    /**
     * Every value is zero-padded to at least six characters and followed by '~', including the
     * last one. For example, 42 gives "000042~" and -5 gives "-00005~". Longer values are not cut,
     * so 1234567 gives "1234567~". A null array gives "".
     */
    public final String formatIntArray(final int[] intValues) {
        final StringBuilder values = new StringBuilder();
        if (intValues != null) {
            for (int v : intValues) {
                values.append(String.format("%06d~", v));
            }
        }
        return values.toString();
    }

    /**
     * Unlike formatIntArray, this takes no null. Each value gets six decimals and is zero-padded
     * to 20 characters, then '~' is added. For example, 12.5 gives "0000000000012.500000~".
     */
    public final String formatWeights(final double[] weights) {
        final StringBuilder values = new StringBuilder();
        for (double v : weights) {
            values.append(String.format("%020.6f~", v));
        }
        return values.toString();
    }

    /**
     * Reads the byte as 0..255, so (byte) -1 gives 255.
     */
    public final int toUnsigned(final byte b) {
        return Byte.toUnsignedInt(b);
    }

    /**
     * Each setter replaces the single listener of its kind. Passing null turns that kind of
     * callback off.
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
        channelListener = eventListener;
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
        axleLinkListener = eventListener;
    }

    public void setOnReceiveFlashEmptyFullCalibrationListener(
            MeasurementListener eventListener) {
        calibrationListener = eventListener;
    }

    public void setOnReceiveFlashEquipmentInfoListener(
            DeviceInfoListener eventListener) {
        adminListener = eventListener;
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
        modemListener = eventListener;
    }

    public void setOnReceivePrintListener(PrintOutListener eventListener) {
        printListener = eventListener;
    }

    public void setOnReceiveErrorReportListener(
            ConnectionErrorListener eventListener) {
        errorListener = eventListener;
    }

    public void setOnReceiveInvalidDataListener(
            InvalidDataListener eventListener) {
        invalidDataListener = eventListener;
    }

    public void sendCommand(Command commandCode) {
        logSeparator();
        final Frame packet = new Frame(commandCode);
        logSeparator();

        byte[] bytes = packet.toBytes();
        try {
            // Each send method hands writeData2 a different callback: this::onConnectionLost here,
            // this::disconnectOnException for functions and this::disconnectOnError for history
            // requests.
            writeData2(bytes, this::onConnectionLost);

            // The keep-alive event is posted only after writeData2 returns without throwing.
            EventDispatcher.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            // 연결이 끊어진 경우 처리
            stop();
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onDisconnected(deviceName, address);
            }
        }
    }

    public void sendFunction(FunctionCommand functionCode) {
        logSeparator();
        final Frame functionPacket = new Frame(functionCode);
        logSeparator();

        byte[] bytes = functionPacket.toBytes();
        try {
            writeData2(bytes, this::disconnectOnException);

            EventDispatcher.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            // 연결이 끊어진 경우 처리
            stop();
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onDisconnected(deviceName, address);
            }
        }
    }

    public void sendHistoryCommand(HistoryCommand commandCode, int bufferVal, int numberVal) {
        logSeparator();
        // The history frame carries bufferVal and numberVal as given; they are not checked here.
        final Frame packet = new Frame(commandCode, bufferVal, numberVal);
        logSeparator();

        byte[] bytes = packet.toBytes();
        try {
            writeData2(bytes, this::disconnectOnError);

            EventDispatcher.getDefault().post(new KeepAliveEvent());
        } catch (Exception e) {
            // 연결이 끊어진 경우 처리
            stop();
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onDisconnected(deviceName, address);
            }
        }
    }

    public void startAndConnect(final String address) {
        // A null address, or a call while connecting is true, is ignored without any callback.
        if (address == null || connecting) {
            return;
        }
        this.address = address;
        logger.d("startAndConnect(address=%s)", address);
        try {
            // Only start and connect while the connection is idle
            if (connection != null &&
                    connection.getState() == BluetoothConnection.ConnectionState.NONE) {
                // The connection is started before connect is called on either path.
                connection.start();

                BluetoothDevice device;
                // An address containing "/dev/" is treated as a serial device path with a fixed
                // 115200 baud rate. Any other address goes through the Bluetooth adapter.
                if (address.contains("/dev/")) {
                    final ConnectionParams cp = ConnectionParams.builder()
                            .address(address)
                            .deviceName("COM3")
                            .baudRate(115200)
                            .build();
                    deviceName = cp.getDeviceName();
                    connection.connect(cp);
                } else {
                    // The cast assumes the shared connection is a BluetoothTransport. A
                    // ClassCastException here, or an IllegalArgumentException from getRemoteDevice
                    // for a malformed address, is caught below and reported through onError.
                    BluetoothAdapter adapter = ((BluetoothTransport) connection).getBluetoothAdapter();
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

    public void start() {
        if (connection != null) {
            connection.start();
        }
    }

    public void stop() {
        if (connection != null) {
            // observer 해제를 disconnect보다 먼저 실행
            detachObservers(connection);

            connection.stop();
        }

        // Both flags are cleared even when there is no connection, so stop() always leaves the
        // object idle.
        connected = false;
        connecting = false;
    }

    /**
     * start() only starts the shared connection. It does not connect again to the stored address.
     */
    public void restart() {
        stop();
        start();
    }

    /**
     * Observer removal always runs on the main looper. From any other thread the work is posted
     * there and the caller blocks until it is done. Because of that wait, this must never be
     * called from a thread that the main thread is itself waiting on, or the latch never reaches
     * zero.
     */
    public final void detachObservers(final BluetoothConnection connection) {
        if (connection == null) return;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeObservers(connection);
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            HandlerFactory.createAsync(Looper.getMainLooper()).post(
                    () -> runAndCountDown(connection, latch)
            );
            try {
                // Blocks until the latch reaches zero. The only reference that can count it down
                // is the one handed to the task posted above.
                latch.await(); // 현재 스레드를 메인 스레드 작업 완료까지 대기상태로 변경
            } catch (InterruptedException e) {
                // The interrupt flag is set again so callers still see the interrupt. In that case
                // this returns before removal is known to be done, and observers may still be
                // attached.
                Thread.currentThread().interrupt();
                logger.e("detachObservers interrupted: %s", e.getMessage());
            }
        }
    }

    /**
     * Each observer is removed from the holder it was registered on, and its field is then
     * cleared, so a second call does nothing. Fields that are already null are skipped. Callers go
     * through detachObservers so this runs on the main thread.
     */
    public final void removeObservers(BluetoothConnection connection) {
        if (stateObserver != null) {
            connection.getStateData().removeObserver(stateObserver);
            stateObserver = null;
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
}
