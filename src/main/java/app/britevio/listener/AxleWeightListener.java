/*
 * Declares void callbacks for an axle count, location and date-time strings, and full, middle and
 * empty axle-weight arrays.
 */
package app.britevio.listener;

public interface AxleWeightListener {
    void onReceiveAxleCount(int position, int index);

    /**
     * Same signature as MeasurementListener.onReceiveLocation, so a class implementing both
     * interfaces serves both with one method.
     */
    void onReceiveLocation(int position, String project);

    void onReceiveDateTime(int position, String s);

    void onReceiveFullAxleWeight(int[] statusCodes);

    void onReceiveMiddleAxleWeight(int[] statusCodes);

    void onReceiveEmptyAxleWeight(int[] statusCodes);
}
