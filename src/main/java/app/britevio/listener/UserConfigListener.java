/*
 * Single callback delivering an int and a String; implementable as a lambda.
 */
package app.britevio.listener;

public interface UserConfigListener {
    void onReceiveUserConfig01(int autoCalibrationPeriod, String catalogName);
}
