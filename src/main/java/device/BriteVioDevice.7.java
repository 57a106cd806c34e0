package device;

import app.britevio.listener.ChannelDataListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import com.torvalor.util.Logger;

/**
 * Receives raw device data and routes each decoded frame to a process* handler. Most handlers
 * follow one pattern: log the command, parse the text payload, report a bad number through
 * invalidDataListener and stop, and otherwise pass the parsed values to the matching listener.
 * Every listener field is public and may be null, so each call is guarded.
 */
public class BriteVioDevice implements DataReceiveListener {
    public MeasurementListener measurementListener;
    public CommandResultListener commandResultListener;
    public ChannelDataListener channelListener;
    public InvalidDataListener invalidDataListener;
    public int state;
    public androidx.lifecycle.b0_2 lifecycleData;
    public final Logger logger;

    /**
     * Checks that each item is an int. A bad item triggers onInvalidData with the frame's action
     * and command code.
     */
    public final void processUnitWeightSpringTandemAxleHeadAxleWeight(Frame frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleHeadAxleWeight(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        // A null array is dropped silently. Only an item that fails to parse is reported as
        // invalid.
        if (items == null) {
            return;
        }

        // Every item is parsed before any is used. With items {"12", "x", "7"} the loop stops at
        // index 1, invalid data is reported once, and no partial array goes anywhere.
        int[] values = new int[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                values[index] = Integer.parseInt(items[index]);
            } catch (Exception e) {
                // The field is copied into a local once, so the null check and the call use the
                // same listener even if the public field is reassigned in between.
                InvalidDataListener listener = invalidDataListener;
                if (listener != null) {
                    listener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }
        }
    }

    public final void processFlashEmptyFullCalibrationFullSensorAdc(Frame frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationFullSensorAdc(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        // An empty array parses to an empty int[] and is still forwarded to onReceiveFullSensorAdc
        // below.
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

        // Reached only when every item parsed, so values is fully filled and has one entry per
        // item.
        MeasurementListener listener = measurementListener;
        if (listener != null) {
            listener.onReceiveFullSensorAdc(frame.getAction(), values);
        }
    }

    public final void processSensorModulePositionSet(Frame frame) {
        logSeparator();
        logger.d("processSensorModulePositionSet(%s)", frame.getFunction().getStringValue());
        logSeparator();

        String stringData = frame.getStringData();
        // A missing or empty payload is dropped silently, without notifying invalidDataListener.
        if (stringData == null || stringData.isEmpty()) {
            return;
        }

        int value;
        try {
            // parseInt rejects surrounding spaces, decimals and anything outside the int range
            // (above 2147483647 or below -2147483648). All of these land in the catch below and
            // are reported as invalid.
            value = Integer.parseInt(stringData);
            logger.d("value: %d", value);
        } catch (Exception e) {
            InvalidDataListener listener = invalidDataListener;
            if (listener != null) {
                listener.onInvalidData(frame.getAction(), frame.getCommandCode());
            }
            return;
        }

        // Any integer other than 1, including 0 and negative values, is reported as false rather
        // than as invalid data.
        CommandResultListener listener = commandResultListener;
        if (listener != null) {
            // A value of 1 means the position is set
            listener.onReceiveSensorModulePositionSet(value == 1);
        }
    }

    /**
     * Checks that each item is an int. The first bad item triggers onInvalidData and ends the
     * handler.
     */
    public final void processUnitWeightLoadCellGroupEmptyWeight(Frame frame) {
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
     * Items are parsed as doubles, so fractional factors such as "0.75" are accepted.
     */
    public final void processUnitWeightSpringTandemAxleLinearFactor(Frame frame) {
        logSeparator();
        logger.d("processUnitWeightSpringTandemAxleLinearFactor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN"
        // and "Infinity". So " 1.5 " is accepted here, while Integer.parseInt in the int handlers
        // would reject " 15 ".
        double[] values = new double[items.length];
        for (int index = 0; index < items.length; index++) {
            try {
                // Catching Exception also covers a null item, for which parseDouble throws
                // NullPointerException rather than NumberFormatException.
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

    public final void processFlashEmptyFullCalibrationHistoryAmount(Frame frame) {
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

        MeasurementListener listener = measurementListener;
        if (listener != null) {
            // Unlike the full sensor ADC callback, this one is called with the values only, not
            // the frame action.
            listener.onReceiveHistoryAmount(values);
        }
    }

    public final void processSensorSettingPageChannelAir4Bags(Frame frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelAir4Bags(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // The payload is a single integer. Empty or missing data is ignored, and anything
        // non-integer is reported as invalid.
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

        ChannelDataListener listener = channelListener;
        if (listener != null) {
            listener.onReceiveChannelAir4Bags(frame.getAction(), value);
        }
    }

    public final void processUnitWeightLoadCellGroupFullAdc(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleMiddleAdcSum(Frame frame) {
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
     * Unlike the other handlers, this one parses nothing and never reports invalid data. The
     * decoded text goes to onReceiveLocation as is, with no null or empty check, so the listener
     * must accept both.
     */
    public final void processFlashEmptyFullCalibrationLocation(Frame frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationLocation(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Dump the raw bytes before decoding them as text
        byte[] data = frame.getData();
        int length = data.length;
        for (int index = 0; index < length; index++) {
            logger.d("data[%d]: 0x%02x", index, data[index]);
        }

        String stringData = frame.getStringData();
        MeasurementListener listener = measurementListener;
        if (listener != null) {
            listener.onReceiveLocation(frame.getAction(), stringData);
        }
    }

    public final void processSensorSettingPageChannelAirPushAxle(Frame frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelAirPushAxle(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Same single-integer rule as the other channel handlers: empty data is ignored, and a
        // non-integer is reported as invalid.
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

        ChannelDataListener listener = channelListener;
        if (listener != null) {
            listener.onReceiveChannelAirPushAxle(frame.getAction(), value);
        }
    }

    public final void processUnitWeightLoadCellGroupFullWeight(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleMiddleWeight(Frame frame) {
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

    public final void processFlashEmptyFullCalibrationMiddleAxleRatio(Frame frame) {
        logSeparator();
        logger.d("processFlashEmptyFullCalibrationMiddleAxleRatio(%s)", frame.getCommand().getStringValue());
        logSeparator();

        String[] items = frame.getStringArrayData();
        if (items == null) {
            return;
        }

        // A ratio may come through as NaN or an infinity, because parseDouble accepts those
        // strings without throwing.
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

        MeasurementListener listener = measurementListener;
        if (listener != null) {
            listener.onReceiveMiddleAxleRatio(values);
        }
    }

    public final void processSensorSettingPageChannelAirSpring(Frame frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelAirSpring(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // Same single-integer rule as the other channel handlers: empty data is ignored, and a
        // non-integer is reported as invalid.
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

        ChannelDataListener listener = channelListener;
        if (listener != null) {
            listener.onReceiveChannelAirSpring(frame.getAction(), value);
        }
    }

    public final void processUnitWeightLoadCellGroupGroupWeight(Frame frame) {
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
     * Items are parsed as doubles. A single unparseable item rejects the whole frame.
     */
    public final void processUnitWeightSpringTandemAxleRatioEmptyBack(Frame frame) {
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

    public final void processFlashEmptyFullCalibrationMiddleAxleWeight(Frame frame) {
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

        MeasurementListener listener = measurementListener;
        if (listener != null) {
            listener.onReceiveMiddleAxleWeight(values);
        }
    }

    public final void processSensorSettingPageChannelLoadCell4Tractor(Frame frame) {
        logSeparator();
        logger.d("processSensorSettingPageChannelLoadCell4Tractor(%s)", frame.getCommand().getStringValue());
        logSeparator();

        // This payload is decoded as EUC-KR, the Korean charset. Every other array handler here
        // uses the no-argument getStringArrayData(), so changing the charset in one place does not
        // change the others.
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

        ChannelDataListener listener = channelListener;
        if (listener != null) {
            listener.onReceiveChannelLoadCell4Tractor(frame.getAction(), values);
        }
    }

    /**
     * Index values are parsed as ints. A non-numeric or out-of-range entry is reported as invalid.
     */
    public final void processUnitWeightLoadCellGroupLcgIndex(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleRatioEmptyHead(Frame frame) {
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

    @Override
    public void onReceiveData(byte[] data, int length) {
        // All framing and dispatch happen in processData. This override only forwards the raw
        // buffer and its length.
        processData(data, length);
    }

    public final void processFlashEmptyFullCalibrationMiddleLcgWeight(Frame frame) {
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

        MeasurementListener listener = measurementListener;
        if (listener != null) {
            listener.onReceiveMiddleLcgWeight(values);
        }
    }

    /**
     * Same parsing as the tractor variant, but decoded with the default charset of
     * getStringArrayData().
     */
    public final void processSensorSettingPageChannelLoadCell4Trailer(Frame frame) {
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

        ChannelDataListener listener = channelListener;
        if (listener != null) {
            listener.onReceiveChannelLoadCell4Trailer(frame.getAction(), values);
        }
    }

    public final void processUnitWeightLoadCellGroupLinearFactor(Frame frame) {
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

    public final void processUnitWeightSpringTandemAxleRatioFullBack(Frame frame) {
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
}
