package device;

import android.os.Looper;
import androidx.core.os.HandlerCompat;
import com.torvalor.util.Logger;
import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.ErrorListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.PrintOutListener;
import app.britevio.listener.RawDataListener;
import app.britevio.listener.WeightListener;

// Parses incoming device frames and forwards the results to the registered listeners.
public class BriteVioDevice implements DataReceiveListener {
    public final Logger logger;

    public int state;
    /**
     * Every dispatch checks its listener for null first, so an unset listener drops that kind of
     * result without error.
     */
    public BluetoothStateListener bluetoothEventListener;
    public PrintOutListener printListener;
    public AxleSettingListener axleLinkListener;
    public CommandResultListener calibrationListener;
    public ConnectionErrorListener errorListener;
    public WeightListener axleWeightListener;
    public RawDataListener adcListener;
    public InvalidDataListener invalidDataListener;
    public androidx.lifecycle.b0_2 lifecycleOwner;

    /**
     * Static, so every BriteVioDevice instance shares one connection; writeData reads it at the
     * moment of each call.
     */
    public static BluetoothConnection connection;

    /**
     * Parses every payload entry as a double. All entries must parse, or the whole frame is
     * reported as invalid. Double.parseDouble trims surrounding whitespace and accepts forms such
     * as "1e3" (1000.0), "NaN" and "Infinity". A null array returns with no report.
     */
    public final void processUnitWeightSpringSingleAxleLinearFactor(Frame frame) {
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
                // Any parse failure reports the frame's action and command code, then returns. No
                // partially filled array ever reaches a listener.
                if (invalidDataListener != null) {
                    invalidDataListener.onInvalidData(frame.getAction(), frame.getCommandCode());
                }
                return;
            }

        }
    }

    /**
     * Parses every entry as an int. Integer.parseInt allows a leading sign but no whitespace, no
     * decimal point and no value outside -2147483648..2147483647. So " 5", "5.0" and "3000000000"
     * each make the whole frame invalid.
     */
    public final void processUnitWeightSpringSingleAxleFullWeightAxle(Frame frame) {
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
     * Int entries, all-or-nothing. A failure is reported to invalidDataListener with the frame's
     * action and command code.
     */
    public final void processUnitWeightSpringSingleAxleMiddleWeightAxle(Frame frame) {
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

    public final void processUnitWeightSpringSingleAxleMiddleAdcSum(Frame frame) {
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

    public final void processUnitWeightSpringSingleAxleSensor1ChIndex(Frame frame) {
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

    public final void processUnitWeightSpringSingleAxleSensor2ChIndex(Frame frame) {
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
     * Forwards only after every entry has parsed. The null check is the only guard, so an empty
     * payload reaches onReceiveLcgError as a zero-length array.
     */
    public final void processWeightReportLcgError(Frame frame) {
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
     * Same all-or-nothing int parsing as processWeightReportLcgError. An empty payload is
     * forwarded as a zero-length array.
     */
    public final void processWeightReportLcgWeight(Frame frame) {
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

    public final void processUnitWeightAirPushAxleFullAdcSum(Frame frame) {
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

    public final void processUnitWeightAirPushAxleFullWeight(Frame frame) {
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

    public final void processUnitWeightAirPushAxleMiddleAdcSum(Frame frame) {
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
     * Double entries, all-or-nothing. A failure is reported to invalidDataListener with the
     * frame's action and command code.
     */
    public final void processUnitWeightAirPushAxleFd(Frame frame) {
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

    public final void processUnitWeightAirPushAxleFc(Frame frame) {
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

    public final void processUnitWeightAirPushAxleFb(Frame frame) {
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
     * Same all-or-nothing int parsing. The result goes to adcListener, and an empty payload
     * arrives there as a zero-length array.
     */
    public final void processSensorCanBufferAdc(Frame frame) {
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
     * Int values for the axle-link algorithm. A single bad entry means axleLinkListener hears
     * nothing for this frame.
     */
    public final void processFlashCarSelectAxleLinkAlgorithm(Frame frame) {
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

            if (axleLinkListener != null) {
                axleLinkListener.onReceiveAxleLinkAlgorithm(values);
            }
        }
    }

    /**
     * Double values, so the whitespace, exponent and "NaN" rules of Double.parseDouble apply here,
     * unlike the int-based axle-link handlers.
     */
    public final void processFlashCarSelectAxleLinkCorrectionFactor(Frame frame) {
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

            if (axleLinkListener != null) {
                axleLinkListener.onReceiveAxleLinkCorrectionFactor(values);
            }
        }
    }

    public final void processFlashCarSelectAxleLinkUnitWeight(Frame frame) {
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

            if (axleLinkListener != null) {
                axleLinkListener.onReceiveAxleLinkUnitWeight(values);
            }
        }
    }

    /**
     * Unlike the algorithm, correction-factor and unit-weight handlers, this one also passes
     * frame.getAction() to the listener along with the values.
     */
    public final void processFlashCarSelectAxleLinkAxle(Frame frame) {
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

            if (axleLinkListener != null) {
                axleLinkListener.onReceiveAxleLinkAxle(frame.getAction(), values);
            }
        }
    }

    /**
     * Also passes frame.getAction(). The values follow the same int rules, and an invalid entry
     * means the listener is not called.
     */
    public final void processFlashCarSelectAxleSuspension(Frame frame) {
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

            if (axleLinkListener != null) {
                axleLinkListener.onReceiveAxleSuspension(frame.getAction(), values);
            }
        }
    }

    public final void processNetworkModuleWriteCalibrationToFlash(Frame frame) {
        logSeparator();
        logger.d("processNetworkModuleWriteCalibrationToFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // The frame payload is not read, so this listener is always told true whenever such a
        // frame arrives.
        if (calibrationListener != null) {
            calibrationListener.onReceiveWriteCalibrationToFlash(true);
        }
    }

    public final void processNetworkModuleWriteCarSelectToFlash(Frame frame) {
        logSeparator();
        logger.d("processNetworkModuleWriteCarSelectToFlash(%s)", frame.getFunction().getStringValue());
        logSeparator();

        // A null or empty payload returns quietly, with no invalid-data report and no listener
        // call. A non-numeric payload, by contrast, is reported to invalidDataListener.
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

        if (calibrationListener != null) {
            // Only a parsed value of exactly 1 counts as success. "1" and "01" give true; "0", "2"
            // and "-1" give false. " 1" with a space never gets here, because Integer.parseInt
            // throws and the frame is reported as invalid.
            calibrationListener.onReceiveWriteCarSelectToFlash(value == 1);
        }
    }

    /**
     * Same payload rules as processNetworkModuleWriteCarSelectToFlash. Only an exact parsed 1
     * reports success.
     */
    public final void processNetworkModuleWriteEquipmentInfoToFlash(Frame frame) {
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

        if (calibrationListener != null) {
            calibrationListener.onReceiveNetworkModuleWriteEquipmentInfoToFlash(value == 1);
        }

    }

    /**
     * Same payload rules as processNetworkModuleWriteCarSelectToFlash. Null or empty is ignored,
     * non-numeric is reported as invalid, and only 1 reaches printListener as true.
     */
    public final void processPrinterPrintOut(Frame frame) {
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

        if (printListener != null) {
            printListener.onReceivePrintOut(value == 1);
        }
    }

    /**
     * No payload is read, so every frame of this kind triggers onReceivePacketVersionError,
     * whatever it carries.
     */
    public final void processErrorReportPacketVersionError(Frame frame) {
        logSeparator();
        logger.d("processErrorReportPacketVersionError(%s)", frame.getCommand().getStringValue());
        logSeparator();

        if (errorListener != null) {
            errorListener.onReceivePacketVersionError();
        }
    }

    /**
     * Posts observeBluetoothData to the main looper instead of calling it, so this may be called
     * from any thread and the work always runs later on the main thread, never inline in the
     * caller. HandlerCompat.createAsync gives a handler whose messages are asynchronous, so they
     * are not held back by sync barriers in the main queue.
     */
    public final void scheduleRefreshOnMainThread() {
        HandlerCompat.createAsync(Looper.getMainLooper())
                .post(this::observeBluetoothData);
    }

    /**
     * When connection is null the error goes to bluetoothEventListener, not to callback; callback
     * is only handed on to connection.write. If bluetoothEventListener is also null, the data is
     * dropped with only the log line as trace.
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
}
