/*
 * Declares nineteen void callbacks, one per raw field, each delivering a whole array for that
 * field. Value, CalSpan and CalZero arrive as double arrays; every other field arrives as int
 * values.
 */
package app.britevio.listener;

public interface RawDataListener {
    void onReceiveCount(int[] count);

    void onReceiveYw(int[] yw);

    void onReceiveCanEf(int[] canEf);

    void onReceiveLink(int[] link);

    void onReceiveValue(double[] value);

    void onReceiveSpiEf(int[] spiEf);

    void onReceiveTemp(int[] temp);

    void onReceiveCalSpan(double[] calSpan);

    void onReceiveBackCount(int[] backCount);

    void onReceiveCalZero(double[] calZero);

    void onReceivePosition(int[] position);

    void onReceiveSn(int[] sn);

    void onReceiveAdc(int[] adc);

    void onReceiveBackAdc(int[] backAdc);

    void onReceiveHw(int[] hw);

    void onReceiveFw(int[] fw);

    void onReceiveCh(int[] ch);

    void onReceiveType(int[] type);

    void onReceiveZp(int[] zp);
}
