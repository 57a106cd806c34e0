package device;

import com.torvalor.util.Logger;

import androidx.lifecycle.Observer;

import app.britevio.listener.AxleWeightListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.HistoryListener;
import app.britevio.listener.InvalidDataListener;

/**
 * BluetoothConnection과 Frame을 조합해 BriteVio 장비 명령 단위 기능을 담당하는 facade.
 *
 * <p>연결 상태 변화와 수신 데이터는 {@link Observer} 구독으로 처리한다.
 */
public class BriteVioDevice implements DataReceiveListener {
    public final Logger logger;

    /**
     * Static, so every BriteVioDevice shares one connection. It must be assigned before
     * observeBluetoothData runs, because that method dereferences it directly.
     */
    public static BluetoothConnection connection;
    public BluetoothStateListener bluetoothEventListener;
    public AxleWeightListener axleWeightListener;
    public CommandResultListener networkModuleListener;
    public HistoryListener historyListener;
    public ConnectionErrorListener errorListener;
    public InvalidDataListener invalidDataListener;
    public int count;
    public boolean connected = false;
    public boolean connecting = false;
    /**
     * Volatile, so a write here is seen by other threads without locking. It is set when the bond
     * key is lost and cleared only when encryption is reported as enabled again.
     */
    public volatile boolean bondKeyMissing = false;

    /**
     * Holds the observer registered on getStateData(), not a lifecycle owner. It is needed to
     * remove that registration later.
     */
    public Observer lifecycleOwner;
    public Observer receivedDataObserver;
    public Observer connectionFailedObserver;
    public Observer connectionLostObserver;
    public Observer deviceInfoObserver;
    public Observer bondKeyMissingObserver;
    public Observer encryptionChangeObserver;

    /**
     * The frame must be non-null, because logging dereferences getCommand() before any check. The
     * catch takes every Exception, so any failure while parsing is reported as invalid data.
     */
    public final void handleWeightReportCarPayloadWeight(Frame frame) {
        logSeparator();
        logger.d("processWeightReportCarPayloadWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Null or empty data returns without any callback, so neither listener hears of the frame.
        // Text that does not parse as an int goes to invalidDataListener instead. For example,
        // "12a" and "3000000000" (above Integer.MAX_VALUE) are rejected, while "-5" and "+5" are
        // accepted with no range check.
        String value = frame.getStringData();

        if (value == null || value.isEmpty())
            return;

        int number;

        try {
            // parseInt does not trim whitespace, so " 120" is reported as invalid data.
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

    public final void handleWeightReportCarZeroPayloadWeight(Frame frame) {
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

    public final void handleWeightReportCarPayloadError(Frame frame) {
        logSeparator();
        logger.d("processWeightReportCarPayloadError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Same rules as the payload weight. Empty data is silently ignored and malformed data is
        // reported, but no value is logged here.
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

    public final void handleWeightReportCarZeroPayloadError(Frame frame) {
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

    public final void handleWeightReportCarTotalWeight(Frame frame) {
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

    public final void handleWeightReportCarTotalError(Frame frame) {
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
     * The parsed values stay local and are discarded. The only observable effect is an
     * invalid-data callback.
     */
    public final void handleUnitWeightSpringSingleAxleFullAdcSum(Frame frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleFullAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // A null array returns silently. An empty array passes with nothing reported. The first
        // bad element stops the loop, so the frame yields at most one invalid-data notification.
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

    public final void handleUnitWeightSpringSingleAxleEmptyAdcSum(Frame frame) {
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

    public final void handleUnitWeightSpringSingleAxleEmptyWeightAxle(Frame frame) {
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

    public final void handleUnitWeightSpringSingleAxleCorrectionFactor(Frame frame) {
        logSeparator();
        logger.d("processUnitWeightSpringSingleAxleCorrectionFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Double.parseDouble accepts more than integers. For example, "1e3" becomes 1000.0, and
        // "NaN" and "Infinity" also pass. Surrounding whitespace is trimmed, unlike with parseInt.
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

    public final void handleUnitWeightSpringSingleAxleAxleWeight(Frame frame) {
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

    public final void handleUnitWeightSpringSingleAxleAxleIndex(Frame frame) {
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

    public final void handleUnitWeightAirPushAxleFa(Frame frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleFa(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] stringArray = frame.getStringArrayData();

        if (stringArray == null)
            return;

        // Parsed as double, unlike the neighbouring Air Push handlers, which require integers. A
        // value such as "0.5" passes here but would be reported invalid in them.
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

    public final void handleUnitWeightAirPushAxleEmptyAdcSum(Frame frame) {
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

    public final void handleUnitWeightAirPushAxleEmptyWeight(Frame frame) {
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

    public final void handleUnitWeightAirPushAxleAxleWeight(Frame frame) {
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

    public final void handleUnitWeightAirPushAxleAxleIndex(Frame frame) {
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

    public final void handleUnitWeightAirPushAxleAutoZero(Frame frame) {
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

    public final void handleAxleCount(Frame frame) {
        logSeparator();
        // Network-module and history frames are logged by getFunction(), and report frames by
        // getCommand().
        logger.d("processAxleCount(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // Without a history listener the method returns before parsing, so malformed data is not
        // reported to invalidDataListener either.
        if (null == historyListener)
            return;

        // Unlike the other handlers there is no null or empty check here. parseInt throws
        // NumberFormatException for both, so a missing value is reported as invalid data.
        String value = frame.getStringData();
        int number;

        try {
            number = Integer.parseInt(value);
        } catch (Exception e) {
            if (invalidDataListener != null)
                invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
            return;
        }


        // The frame's action is passed along with the count, so the listener can tell which
        // request the count answers.
        historyListener.onReceiveAxleCount(frame.getAction(), number);
    }

    /**
     * Always reports true whatever the frame contains. The payload is never read.
     */
    public final void handleNetworkModuleHistoryWriteToFlash(Frame frame) {
        logSeparator();
        logger.d("processNetworkModuleHistoryWriteToFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // 응답에 할당된 상수 값이 없어서 별도의 작업을 하지 않음.

        if (networkModuleListener != null)
            networkModuleListener.onReceiveHistoryWriteToFlash(true);
    }

    public final void handleNetworkModuleHistoryRestoreFromFlash(Frame frame) {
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


        // Only 1 maps to true. Any other integer, such as 0 or 2, reports false. Null or empty
        // data returns with no callback at all.
        if (networkModuleListener != null)
            networkModuleListener.onReceiveHistoryRestoreFromFlash((1 == number));
    }

    public final void handleNetworkModuleClearFlashAll(Frame frame) {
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


        // Same mapping: 1 means true and every other parsed integer means false.
        if (networkModuleListener != null)
            networkModuleListener.onReceiveNetworkModuleClearFlashAll((1 == number));
    }

    /**
     * Always reports true. The frame content is not inspected.
     */
    public final void handleNetworkModuleReadCarSelectFromFlash(Frame frame) {
        logSeparator();
        logger.d("processNetworkModuleReadCarSelectFromFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // 응답에 할당된 값이 없어서 별도의 작업을 수행하지 않음.

        if (networkModuleListener != null)
            networkModuleListener.onReceiveReadCarSelectFromFlash(true);
    }

    public final void handleNetworkModuleResetZeroPayload(Frame frame) {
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


        // Same mapping: 1 means true. Empty data produces no callback, so a caller waiting on this
        // result gets nothing.
        if (networkModuleListener != null)
            networkModuleListener.onReceiveNetworkModuleResetZeroPayload((1 == number));
    }

    /**
     * Always reports true, whatever the frame contains.
     */
    public final void handleNetworkModuleSetParameter(Frame frame) {
        logSeparator();
        logger.d("processNetworkModuleSetParameter(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // 응답에 할당된 값이 없어서 별도의 작업을 수행하지 않음.

        if (networkModuleListener != null)
            networkModuleListener.onReceiveSetParameter(true);
    }

    /**
     * The frame is used only for logging, so it must be non-null. The listener gets no detail
     * about the failed frame.
     */
    public final void handleErrorReportCheckSumError(Frame frame) {
        logSeparator();
        logger.d("processErrorReportCheckSumError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        if (errorListener != null)
            errorListener.onReceiveCheckSumError();
    }

    /**
     * As with the checksum error, nothing from the frame reaches the listener.
     */
    public final void handleErrorReportClientConnectionError(Frame frame) {
        logSeparator();
        logger.d("processErrorReportClientConnectionError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        if (errorListener != null)
            errorListener.onReceiveClientConnectionError();
    }

    /**
     * Clears connecting so the device is no longer treated as mid-connection. The toast key is
     * sent before the address callback, and both are skipped when no listener is set.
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
     * Only an enabled event clears bondKeyMissing. A disabled event is only logged and leaves the
     * flag as it was. The log labels event.name as the address.
     */
    public final void onEncryptionChange(NamedFlag event) {
        logger.d("블루투스 암호화 변경: address=%s, enabled=%s", event.name, event.enabled);
        // A disabled event never resets bondKeyMissing, so a lost key stays flagged until
        // encryption comes back.
        if (event.enabled) {
            bondKeyMissing = false;
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onGetToastMessageKey("bluetooth_encryption_restored");
                bluetoothEventListener.onBluetoothEncryptionRestored(event.name);
            }
        }
    }

    public final void observeBluetoothData() {
        // Drop any earlier subscriptions first. observeForever has no lifecycle owner, so calling
        // this method twice without detaching would leave two live observers on each stream and
        // every event would be handled twice.
        detachObservers(connection);

        // Each observer is kept in a field so detachObservers can later remove that exact
        // instance. The cast must match what the stream emits, or a ClassCastException is thrown
        // when the event is dispatched.
        lifecycleOwner = value -> onLifecycleOwnerChanged(this, (StateHolder) value);
        connection.getStateData().observeForever(lifecycleOwner);

        receivedDataObserver = value -> onReceivedDataChanged(this, (ReceivedDataEvent) value);
        connection.getReceivedData().observeForever(receivedDataObserver);

        connectionFailedObserver = value -> onConnectionFailed(this, (ConnectionFailedEvent) value);
        connection.getConnectionFailedData().observeForever(connectionFailedObserver);

        connectionLostObserver = value -> onConnectionLost(this, (ConnectionLostEvent) value);
        connection.getConnectionLostData().observeForever(connectionLostObserver);

        deviceInfoObserver = value -> onDeviceInfoData(this, (DeviceInfoEvent) value);
        connection.getDeviceInfoData().observeForever(deviceInfoObserver);

        bondKeyMissingObserver = value -> onBondKeyMissingData(this, (BondKeyMissingEvent) value);
        connection.getBondKeyMissingData().observeForever(bondKeyMissingObserver);

        encryptionChangeObserver = value -> onEncryptionChangeData(this, (NamedFlag) value);
        connection.getEncryptionChangeData().observeForever(encryptionChangeObserver);
    }

}
