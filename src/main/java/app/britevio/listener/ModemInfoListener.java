/*
 * Single callback pairing an int rsrp with a String mode; implementable as a lambda.
 */
package app.britevio.listener;

public interface ModemInfoListener {
    void onReceiveModemInfo(int rsrp, String mode);
}
