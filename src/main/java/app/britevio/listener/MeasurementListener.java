/*
 * Declares void callbacks for empty, middle and full measurement snapshots plus calibration state,
 * history amount and auto-zero data. For axle weight, sensor ADC and axle ratio, the empty and
 * full callbacks take a leading int crc while the middle ones do not; the three Lcg weight
 * callbacks take only an array.
 */
package app.britevio.listener;

public interface MeasurementListener {
    void onReceiveCalState(int crc, int crcCheck);

    void onReceiveMiddleLcgWeight(int[] leftWeight);

    void onReceiveEmptyLcgWeight(int[] leftWeight);

    void onReceiveLocation(int crc, String days);

    void onReceiveMiddleAxleRatio(double[] axleRatio);

    void onReceiveDateTime(int crc, String days);

    void onReceiveEmptySensorAdc(int crc, int[] outstretchedArms);

    void onReceiveFullSensorAdc(int crc, int[] outstretchedArms);

    void onReceiveEmptyAxleWeight(int crc, int[] statusCodes);

    void onReceiveHistoryAmount(int[] statusCodes);

    void onReceiveFullLcgWeight(int[] left);

    void onReceiveFullAxleWeight(int crc, int[] statusCodes);

    void onReceiveFullAxleRatio(int crc, double[] fields);

    void onReceivePushAutoZero(int[] sensorStatus);

    void onReceiveMiddleAxleWeight(int[] statusCodes);

    void onReceiveMiddleSensorAdc(int[] statusCodes);

    void onReceiveEmptyAxleRatio(int crc, double[] fields);
}
