package device;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import androidx.lifecycle.b0_2;

import java.util.Arrays;
import java.util.Objects;

import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.RawDataListener;

public class BriteVioDevice implements DataReceiveListener {

    public final Logger logger;

    public String address;

    public b0_2 lifecycleOwner;

    public boolean connected = false;
    /**
     * Volatile, so a write from another thread is seen by isBondKeyMissing without locking.
     */
    public volatile boolean bondKeyMissing = false;

    public byte[] buffer;

    public int state;

    public BluetoothStateListener bluetoothEventListener;

    public MeasurementListener calibrationListener;

    public RawDataListener adcListener;

    public InvalidDataListener invalidDataListener;

    /**
     * Static, so every BriteVioDevice shares one transport, and initialize on any instance
     * replaces it for all of them.
     */
    public static BluetoothConnection connection;

    /**
     * All process handlers share one pattern. A null array is ignored with no callback, and an
     * empty array parses to an empty result. One bad element rejects the whole frame, and
     * invalidDataListener gets the frame's action and command code.
     */
    public final void processUnitWeightAirPushAxleY32(final Frame frame) {
        logSeparator();
        logger.d("processUnitWeightAirPushAxleY3(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightAirPushAxleY3 = new double[0];
            try {
                // Double.parseDouble accepts "12", "3.5" and "NaN". A null element throws
                // NullPointerException, which the broad catch also covers.
                unitWeightAirPushAxleY3 = Arrays.stream(array).mapToDouble(Double::parseDouble).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                // Returns before anything else runs, so a rejected frame never reaches a data
                // listener.
                return;
            }
        }
    }

    /**
     * Elements are parsed as integers. Any element that fails reports the frame to
     * invalidDataListener.
     */
    public final void processUnitWeightSpringTandemAxleEmptyAdcSum2(final Frame frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleEmptyAdcSum(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var unitWeightSpringTandemAxleEmptyAdcSum = new int[0];
            try {
                // Integer.parseInt rejects decimals, so ["12", "3.5"] fails on the second element
                // and nothing from this frame is kept.
                unitWeightSpringTandemAxleEmptyAdcSum = Arrays.stream(array).mapToInt(Integer::parseInt).toArray();
            } catch (final Exception e) {
                if (Objects.nonNull(invalidDataListener)) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void processFlashEmptyFullCalibrationEmptyLcgWeight2(final Frame frame) {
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
            // Reached only after every element parsed. With no calibrationListener the values are
            // dropped without notice.
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveEmptyLcgWeight(lcgWeight);
            }
        }
    }

    public final void processSensorCanBufferTemp2(final Frame frame) {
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
            // Temperatures reach adcListener only after the whole array parsed as integers.
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveTemp(temp);
            }
        }
    }

    /**
     * Elements are parsed as doubles. Any element that fails reports the frame to
     * invalidDataListener.
     */
    public final void processUnitWeightAirPushAxleZ12(final Frame frame) {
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
     * A parse failure is reported to invalidDataListener with the frame's action and command code.
     */
    public final void processUnitWeightSpringTandemAxleEmptyWeight2(final Frame frame) {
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

    public final void processFlashEmptyFullCalibrationEmptySensorAdc2(final Frame frame) {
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
                // Unlike the LCG weight callbacks, this one also passes the frame's action along
                // with the values.
                calibrationListener.onReceiveEmptySensorAdc(frame.getAction(), sensorAdc);
            }
        }
    }

    public final void processSensorCanBufferType2(final Frame frame) {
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
            // Types reach adcListener only after the whole array parsed as integers.
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveType(type);
            }
        }
    }

    /**
     * Elements are parsed as doubles. Any element that fails reports the frame to
     * invalidDataListener.
     */
    public final void processUnitWeightAirPushAxleZ22(final Frame frame) {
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
     * Every element must be an integer, otherwise the frame is reported to invalidDataListener.
     */
    public final void processUnitWeightSpringTandemAxleFullAdcSum2(final Frame frame) {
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
     * Returns null until an address is set, and builds the transport on first use.
     */
    public NetworkAdapter getAdapter() {
        if (address == null) {
            return null;
        }
        if (connection == null) {
            initialize(address);
        }
        // For a serial port, enabled means the transport is CONNECTED, and no BluetoothAdapter is
        // supplied.
        if (address.contains("/dev/")) {
            return NetworkAdapter.builder().state(connection.getState()).enabled(connection.getState() == BluetoothConnection.ConnectionState.CONNECTED).bluetoothAdapter(null).build();
        } else {
            // Any address outside /dev/ gets a BluetoothTransport from initialize, so the cast
            // relies on that. Here enabled follows the adapter itself, not the connection state.
            BluetoothAdapter btAdapter = ((BluetoothTransport) connection).getBluetoothAdapter();
            return NetworkAdapter.builder().state(connection.getState()).enabled(btAdapter != null && btAdapter.isEnabled()).bluetoothAdapter(btAdapter).build();
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Reports NONE before any transport exists rather than failing.
     */
    public BluetoothConnection.ConnectionState getConnectionState() {
        if (connection == null) {
            return BluetoothConnection.ConnectionState.NONE;
        }
        return connection.getState();
    }

    /**
     * CONNECTED gives 3 and CONNECTING gives 2. Every other state, or no transport yet, gives 0.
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

    public final void processFlashEmptyFullCalibrationFullAxleRatio2(final Frame frame) {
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
                // Axle ratios are parsed as doubles, so ["1", "0.75"] becomes {1.0, 0.75} and is
                // passed on with the frame's action.
                calibrationListener.onReceiveFullAxleRatio(frame.getAction(), axleRatio);
            }
        }
    }

    public final void processSensorCanBufferValue2(final Frame frame) {
        logSeparator();
        logger.d("processSensorCanBufferValue(%s)", frame.getCommand().getStringValue());
        logSeparator();
        final var array = frame.getStringArrayData();

        if (Objects.nonNull(array)) {
            var value = new double[0];
            try {
                // This sensor buffer is parsed as doubles, so "3.5" is accepted here though the
                // other sensor buffers would reject it.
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
     * Elements are parsed as doubles. Any element that fails reports the frame to
     * invalidDataListener.
     */
    public final void processUnitWeightAirPushAxleZ32(final Frame frame) {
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
     * Every element must be an integer, otherwise the frame is reported to invalidDataListener.
     */
    public final void processUnitWeightSpringTandemAxleFullWeight2(final Frame frame) {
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

    public final void processFlashEmptyFullCalibrationFullAxleWeight2(final Frame frame) {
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
            // Full axle weights must all be integers. A single decimal value rejects the frame
            // before this callback.
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveFullAxleWeight(frame.getAction(), axleWeight);
            }
        }
    }

    public final void processSensorCanBufferYw2(final Frame frame) {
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
            // Yw values reach adcListener only after the whole array parsed as integers.
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveYw(yw);
            }
        }
    }

    /**
     * Every element must be an integer, otherwise the frame is reported to invalidDataListener.
     */
    public final void processUnitWeightLoadCellGroupAlgorithm2(final Frame frame) {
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
     * Every element must be an integer, otherwise the frame is reported to invalidDataListener.
     */
    public final void processUnitWeightSpringTandemAxleHeadAxleIndex2(final Frame frame) {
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
     * Replaces the shared transport for the given address. The old one has its observers detached
     * and, if it is Bluetooth, is destroyed before the new one is built, so it can no longer
     * deliver data into this device.
     */
    public void initialize(final String address) {
        logger.d("initialize(address: %s)", address);
        detachObservers(connection);
        if (connection instanceof BluetoothTransport transport) {
            transport.destroy();
        }
        // Addresses under /dev/ use the serial transport, all others Bluetooth
        if (address.contains("/dev/")) {
            connection = new SerialTransport();
        } else {
            // Without the Bluetooth system feature the method returns here. The listener is told,
            // but no receive listener is attached, no refresh is scheduled and buffer keeps its
            // previous contents.
            if (!Application.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                if (bluetoothEventListener != null) {
                    bluetoothEventListener.onBluetoothNotSupported();
                }
                return;
            }
            connection = new BluetoothTransport();
        }
        // Data from the new transport is routed back into this device through DataReceiveListener,
        // before the refresh is scheduled.
        connection.setOnReceiveDataListener(this);
        scheduleRefreshOnMainThread();
        // A fresh 300-byte buffer on every successful initialize, so bytes held from the previous
        // transport are dropped.
        buffer = new byte[300];
    }

    public boolean isBondKeyMissing() {
        // True if the flag was set here or the Bluetooth transport reports the key as suppressed.
        // With a serial transport only the flag counts.
        return bondKeyMissing || (connection instanceof BluetoothTransport bt && bt.isBondKeyMissingSuppressed());
    }

    public boolean isConnected() {
        return connected;
    }

    public final void processFlashEmptyFullCalibrationFullLcgWeight2(final Frame frame) {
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
            // Full LCG weights go to calibrationListener without the frame's action, matching the
            // empty LCG callback.
            if (Objects.nonNull(calibrationListener)) {
                calibrationListener.onReceiveFullLcgWeight(lcgWeight);
            }
        }
    }

    public final void processSensorCanBufferZp2(final Frame frame) {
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
            // Zp values reach adcListener only after the whole array parsed as integers.
            if (Objects.nonNull(adcListener)) {
                adcListener.onReceiveZp(zp);
            }
        }
    }

    /**
     * Every element must be an integer, otherwise the frame is reported to invalidDataListener.
     */
    public final void processUnitWeightLoadCellGroupEmptyAdc2(final Frame frame) {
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

}
