package device;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.RawDataListener;
import com.torvalor.util.Logger;

/**
 * Turns the text payload of each received frame into int or double arrays and passes them to
 * whichever listener is set. Every handler is all-or-nothing: it either delivers fully parsed data
 * or reports the frame's action and command code as invalid.
 */
public class BriteVioDevice implements DataReceiveListener {
	// 데이터 수신 Listener
	public RawDataListener adcListener;
	/**
	 * Receives the flash car-select results: axle and LCG totals, LCG link algorithm and unit
	 * weight, sensor link channel and Sn.
	 */
	public AxleSettingListener axleLinkListener;
	/**
	 * Given the frame's action and command code whenever an entry fails to parse. When this is
	 * null, a bad frame leaves nothing but the debug log lines.
	 */
	public InvalidDataListener invalidDataListener;
	public int state;
	public androidx.lifecycle.b0_2 lifecycleOwner;
	public final Logger logger;

	/**
	 * Each handler wraps its debug line between two separators, so the output for one frame stands
	 * apart in the log.
	 */
	public final void handleSensorCanBufferBackAdc(Frame response) {
		logSeparator();
		logger.d("processSensorCanBufferBackAdc(%s)", response.getCommand()
				.getStringValue());
		logSeparator();

		String[] strArray = response.getStringArrayData();

		// A null array is dropped with no listener call at all. An empty array passes through and
		// is delivered as a zero-length int array.
		if(strArray == null) return;

		int[] adcBackArray = new int[strArray.length];
		int backAdcIndex = 0;

		try {
			for (String adcStr : strArray) {
				int val = Integer.parseInt(adcStr);

				adcBackArray[backAdcIndex++] = val;
			}
		} catch (final Exception e) {
			// Reported from the catch so that no listener is ever handed data from a frame that
			// failed part way through.
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		// Every listener is optional. With none set, the parsed array is discarded and the call is
		// a no-op apart from logging.
		if(adcListener != null) adcListener.onReceiveBackAdc(adcBackArray);
	}

	public final void handleUnitWeightAirPushAxleMiddleWeight(Frame response) {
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

	public final void handleUnitWeightSpringSingleAxleSensor3ChIndex(Frame response) {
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

	public final void handleFlashCarSelectAxleTotalAmount(Frame response) {
		logSeparator();
		logger.d("processFlashCarSelectAxleTotalAmount(%s)", response
				.getCommand().getStringValue());
		logSeparator();

		String strArray = response.getStringData();

		// A null or empty string returns before parsing, so an empty payload never reaches the
		// invalid-data listener. Without this check, Integer.parseInt would throw on "" and the
		// frame would be reported.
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

		// Unlike the LCG total, this result carries the frame's action along with the value, so
		// the two listener calls are not interchangeable.
		if(axleLinkListener != null) axleLinkListener.onReceiveAxleTotalAmount(response.getAction(), value);
	}

	public final void handleSensorCanBufferBackCount(Frame response) {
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

		// Delivered only after every entry has parsed, so the array length always equals the
		// number of strings in the frame.
		if(adcListener != null) adcListener.onReceiveBackCount(backCountArray);
	}

	public final void handleUnitWeightAirPushAxleSensor1Index(Frame response) {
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

	public final void handleUnitWeightSpringSingleAxleSensor4ChIndex(Frame response) {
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

	public final void handleFlashCarSelectLcgLinkAlgorithm(Frame response) {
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

		// The algorithm values are read as ints. A decimal entry such as "1.5" fails
		// Integer.parseInt, and the whole frame is reported invalid.
		if(axleLinkListener != null) axleLinkListener.onReceiveLcgLinkAlgorithm(value);
	}

	public final void handleSensorCanBufferCalSpan(Frame response) {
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
				// Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3",
				// "NaN" or "Infinity", so the calibration span can hold values the integer
				// handlers would reject. For example, [" 2.5","1e3"] becomes [2.5, 1000.0].
				value[index++] = Double.parseDouble(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveCalSpan(value);
	}

	public final void handleUnitWeightAirPushAxleSensor2Index(Frame response) {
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

	public final void handleUnitWeightSpringSingleAxleSensorCount(Frame response) {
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

	public final void handleFlashCarSelectLcgLinkUnitWeight(Frame response) {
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

		if(axleLinkListener != null) axleLinkListener.onReceiveLcgLinkUnitWeight(value);
	}

	public final void handleSensorCanBufferCalZero(Frame response) {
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
				// Same double rules as the span. Surrounding spaces are trimmed, and "NaN" or
				// "Infinity" reach the listener as values rather than as invalid data.
				value[index++] = Double.parseDouble(val);
			}
		} catch (final Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(adcListener != null) adcListener.onReceiveCalZero(value);
	}

	public final void handleUnitWeightAirPushAxleSensorCount(Frame response) {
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

	public final void handleUnitWeightSpringSingleAxleSensorTotalAmount(Frame response) {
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

	public final void handleFlashCarSelectLcgTotalAmount(Frame response) {
		logSeparator();
		logger.d("processFlashCarSelectLcgTotalAmount(%s)", response
				.getCommand().getStringValue());
		logSeparator();
		int value;

		String strArray = response.getStringData();

		// Same early return as the axle total. An empty payload is ignored silently rather than
		// reported as invalid.
		if(strArray == null || strArray.isEmpty()) return;

		try {
			value = Integer.parseInt(strArray);
		} catch (Exception e) {
			if(invalidDataListener != null) invalidDataListener.onInvalidData(response.getAction(), response.getCommandCode());
			return;
		}

		if(axleLinkListener != null) axleLinkListener.onReceiveLcgTotalAmount(value);
	}

	public final void handleSensorCanBufferCanEf(Frame response) {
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

	public final void handleUnitWeightAirPushAxleSensorTotalAmount(Frame response) {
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

	public final void handleUnitWeightSpringSingleAxleSumRealAdc(Frame response) {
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

	public final void handleFlashCarSelectSensorLinkChannel(Frame response) {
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

		if(axleLinkListener != null) axleLinkListener.onReceiveSensorLinkChannel(value);
	}

	public final void handleSensorCanBufferCh(Frame response) {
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

	public final void handleUnitWeightAirPushAxleSumRealAdc(Frame response) {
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

	public final void handleUnitWeightSpringSingleAxleVa(Frame response) {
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

	public final void handleFlashCarSelectSensorLinkSn(Frame response) {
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

		if(axleLinkListener != null) axleLinkListener.onReceiveSensorLinkSn(value);
	}

	public final void handleSensorCanBufferCount(Frame response) {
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
}
