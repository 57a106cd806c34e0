package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import androidx.lifecycle.b0_2;
import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.RawDataListener;
import com.torvalor.util.Logger;

/**
 * Britevio 장치 - Data Receive Listener
 */
public class BriteVioDevice implements DataReceiveListener {

    public final Logger logger;
    public b0_2 lifecycleOwner;

    public MeasurementListener calibrationListener;
    public RawDataListener adcListener;
    public AxleSettingListener axleLinkListener;
    public BluetoothStateListener bluetoothEventListener;
    public InvalidDataListener invalidDataListener;

    public String deviceName = null;
    public String address;
    public boolean connecting = false;
    public int state;

    /* 본딩 키 결측 여부 */
    public volatile boolean bondKeyMissing = false;

    /* Device connection (Bluetooth / USB serial) */
    public static BluetoothConnection connection;

    /**
     * 본딩 키 결측 상태 및 결측 알림 억제 플래그 초기화.
     */
    public void clearBondKeyMissing() {
        this.bondKeyMissing = false;
        // connection is static, so this clears suppression on the transport shared by every
        // BriteVioDevice instance; a serial transport only gets the flag reset.
        if (connection instanceof BluetoothTransport) {
            ((BluetoothTransport) connection).clearBondKeyMissingSuppression();
        }
    }

    /**
     * 디바이스 연결 - 디바이스 주소 지정
     *
     * @param address 장치 주소
     */
    public void connect(String address) {

        initialize(address);

        // Set only after initialize(address) returns; within this method it is reset only when
        // Bluetooth is unsupported.
        this.connecting = true;
        // A null address throws NullPointerException at the "/dev/" check below, after
        // initialize(address) has already run.
        this.address = address;

        // serial communication device
        if(this.address.contains("/dev/")){
            // Serial devices are recognised only by a "/dev/" substring anywhere in the address,
            // e.g. "/dev/ttyUSB0"; the name "COM3" and 115200 baud are fixed for every serial
            // address.
            ConnectionParams params = ConnectionParams.builder()
                    .address(this.address)
                    .deviceName("COM3")
                    .baudRate(115200)
                    .build();
            // deviceName is taken from the built params, so on the serial path it is always "COM3"
            // and never derived from the address.
            this.deviceName = params.getDeviceName();

            connection.connect(params);
            // Return keeps the serial path away from the Bluetooth adapter lookup below.
            return;
        }

        // Any address without "/dev/" takes the Bluetooth path, so connection must then be a
        // BluetoothTransport; any other transport makes this cast throw ClassCastException.
        BluetoothAdapter bluetoothAdapter = ((BluetoothTransport) connection).getBluetoothAdapter();
        // Bluetooth is not supported
        if (bluetoothAdapter == null) {
            // No connection attempt was made, so connecting is rolled back before the listener is
            // told.
            this.connecting = false;
            if (this.bluetoothEventListener != null) {
                this.bluetoothEventListener.onBluetoothNotSupported();
            }
            return;
        }

        // Get a BluetoothDevice object for the given Bluetooth hardware address
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.address);
        // BluetoothDevice.getName() can return null, so deviceName may be null after a Bluetooth
        // connect.
        this.deviceName = device.getName();
        // Connect to device
        connection.connect(device);

    }

    /**
     * 장치 접속 끊기
     */
    public void disconnect() {
        // Disconnecting is delegated entirely to stop().
        this.stop();
    }

    /**
     * Converts each element of the frame's string array to int and forwards the result to
     * adcListener.onReceiveLink.
     */
    public final void processSensorCanBufferLink2(Frame frame) {
        // The separators before and after bracket each handler's debug line so the frame's command
        // stands out in the log.
        logSeparator();
        logger.d("processSensorCanBufferLink(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Parse rule shared by the array handlers: a null array does nothing and reports nothing;
        // an empty array reaches the listener as an empty int[]; a single element that
        // Integer.parseInt rejects, such as "1.5", " 7" or "3000000000", aborts the whole frame.
        String[] result = frame.getStringArrayData();
        int[] values = null;
        if (result != null) {
            values = new int[result.length];
            int idx = 0;
            for (String val : result) {
                try {
                    // The catch also covers a null element, since Integer.parseInt(null) throws
                    // NumberFormatException.
                    values[idx++] = Integer.parseInt(val);
                } catch (Exception e) {
                    // Values parsed before the failing element are discarded; the invalid-data
                    // listener gets only action and command code, and adcListener is not called
                    // for this frame.
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            // Reached only after every element parsed, so the listener never sees a partially
            // filled array.
            if (this.adcListener != null) this.adcListener.onReceiveLink(values);
        }
    }

    /**
     * Same parsing as the link handler, forwarded to adcListener.onReceiveHw.
     */
    public final void processSensorCanBufferHw2(Frame frame) {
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
     * Same parsing as the link handler, forwarded to adcListener.onReceiveFw.
     */
    public final void processSensorCanBufferFw2(Frame frame) {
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
     * Same parsing as the link handler, forwarded to adcListener.onReceivePosition.
     */
    public final void processSensorCanBufferPosition2(Frame frame) {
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
     * Same parsing as the link handler, forwarded to adcListener.onReceiveSpiEf.
     */
    public final void processSensorCanBufferSpiEf2(Frame frame) {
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
     * Same parsing as the link handler, forwarded to adcListener.onReceiveSn.
     */
    public final void processSensorCanBufferSn2(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleAlgorithm2(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleBackAxleWeight2(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleBackAxleIndex2(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleCorrectionFactor2(Frame frame) {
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

    public final void processUnitWeightSpringSingleAxleVb2(Frame frame) {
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

    public final void processUnitWeightSpringSingleAxleVc2(Frame frame) {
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

    public final void processUnitWeightAirPushAxleX12(Frame frame) {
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

    public final void processUnitWeightAirPushAxleY12(Frame frame) {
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

    public final void processUnitWeightAirPushAxleX22(Frame frame) {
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

    public final void processUnitWeightAirPushAxleY22(Frame frame) {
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

    public final void processUnitWeightAirPushAxleX32(Frame frame) {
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

    public final void processUnitWeightAirPushAxleWeight2(Frame frame) {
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
     * axleLinkListener.onReceiveSensorLinkUnitWeight.
     */
    public final void processFlashCarSelectSensorLinkUnitWeight2(Frame frame) {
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

            // The listener field is read once into a local, so a concurrent reset to null between
            // the check and the call cannot cause a NullPointerException.
            AxleSettingListener listener = this.axleLinkListener;
            if (listener != null) listener.onReceiveSensorLinkUnitWeight(values);
        }
    }

    public final void processFlashCarSelectSensorLinkTotalAmount2(Frame frame) {
        logSeparator();
        logger.d("processFlashCarSelectSensorLinkTotalAmount(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Single-value handler: the frame carries one string instead of an array.
        String result = frame.getStringData();
        int value = 0;
        // A null or empty string is skipped without any invalid-data report, so the initial 0 is
        // never delivered in that case.
        if (result != null && !result.isEmpty()) {
            try {
                // "12" parses to 12, but " 12", "12.0" or a value beyond the int range fails and
                // is reported as invalid data.
                value = Integer.parseInt(result);
            } catch (Exception e) {
                if (this.invalidDataListener != null)
                    this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                return;
            }

            // Reached only after a successful parse, so the listener never receives the
            // placeholder 0.
            if (this.axleLinkListener != null) this.axleLinkListener.onReceiveSensorLinkTotalAmount(value);
        }
    }

    /**
     * Same int parsing, forwarded with the frame's action to
     * calibrationListener.onReceiveEmptyAxleWeight.
     */
    public final void processFlashEmptyFullCalibrationEmptyAxleWeight2(Frame frame) {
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
            // Calibration callbacks also receive frame.getAction(), unlike the adcListener
            // callbacks, which get values only.
            if (listener != null) listener.onReceiveEmptyAxleWeight(frame.getAction(), values);
        }
    }

    /**
     * Parses each element as double and forwards them with the frame's action to
     * calibrationListener.onReceiveEmptyAxleRatio.
     */
    public final void processFlashEmptyFullCalibrationEmptyAxleRatio2(Frame frame) {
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
                    // Double.parseDouble trims surrounding whitespace and accepts "NaN",
                    // "Infinity" and exponent forms like "1e3", so these count as valid; a null
                    // element throws NullPointerException, which the catch also handles.
                    values[idx++] = Double.parseDouble(val);
                } catch (Exception e) {
                    if (this.invalidDataListener != null)
                        this.invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                    return;
                }
            }

            MeasurementListener listener = this.calibrationListener;
            // Reached only when every element parsed; a null array skips both this callback and
            // the invalid-data report.
            if (listener != null) listener.onReceiveEmptyAxleRatio(frame.getAction(), values);
        }
    }

    public final void processFlashEmptyFullCalibrationCalState2(Frame frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationCalState(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String result = frame.getStringData();
        int value = 0;
        // Same rule as the total-amount handler: null or empty data is dropped silently, and only
        // a non-empty unparseable string is reported.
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

    public final void processFlashEmptyFullCalibrationDateTime2(Frame frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationDateTime(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // The raw string is passed on unvalidated, with no parse step and no invalid-data report.
        String value = frame.getStringData();

        MeasurementListener listener = this.calibrationListener;

        // The listener is called even when the string is null or empty.
        if (listener != null) listener.onReceiveDateTime(frame.getAction(), value);
    }

}
