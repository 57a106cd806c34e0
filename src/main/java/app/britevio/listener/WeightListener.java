/*
 * Declares void callbacks for vehicle, axle and Lcg weights and their error states: whole-vehicle
 * values arrive as one int, per-axle and per-Lcg values as int arrays, and lift-axle status also
 * as an array.
 */
package app.britevio.listener;

public interface WeightListener {
    void onReceiveCarZeroPayloadWeight(int weight);  // 車体零載重量

    void onReceiveLcgWeight(int[] weights);

    void onReceiveAxleWeight(int[] weights);

    void onReceiveCarTotalWeight(int weight);

    void onReceiveCarPayloadWeight(int weight);

    void onReceiveCarTotalError(int status);

    void onReceiveCarPayloadError(int status);

    void onReceiveLcgError(int[] leftStatus);

    void onReceiveAxleError(int[] lf);  // 轴重误差状态

    void onReceiveCarZeroPayloadError(int status);

    void onReceiveLiftAxleStatus(int[] leftStatus);
}
