/*
 * Declares void callbacks that hand an implementer axle, sensor-link and Lcg setting values,
 * either as single counts or as per-item arrays; nothing flows back to the caller through them.
 */
package app.britevio.listener;

public interface AxleSettingListener {
    void onReceiveAxleTotalAmount(int spanAmount, int axleAmount);

    void onReceiveSensorLinkTotalAmount(int sensorAmount);

    void onReceiveAxleLinkAxle(int first, int[] springs);

    void onReceiveSensorLinkSn(int[] values);

    void onReceiveSensorLinkUnitWeight(int[] linkIndex);

    void onReceiveSensorLinkChannel(int[] unitWeight);

    void onReceiveAxleLinkUnitWeight(int[] unitWeight);

    void onReceiveLcgLinkUnitWeight(int[] leftUnitWeight);

    void onReceiveLcgTotalAmount(int lcgAmount);

    /**
     * The only callback here that delivers doubles; every other one carries int values.
     */
    void onReceiveAxleLinkCorrectionFactor(double[] fields);

    void onReceiveAxleSuspension(int first, int[] springs);

    void onReceiveAxleLinkAlgorithm(int[] algorithm);

    void onReceiveLcgLinkAlgorithm(int[] leftLink);
}
