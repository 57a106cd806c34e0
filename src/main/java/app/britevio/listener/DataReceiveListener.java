/*
 * Single callback delivering a byte array with a separately passed int length; implementable as a
 * lambda.
 */
package app.britevio.listener;

public interface DataReceiveListener {
    void onReceiveData(byte[] data, int length);
}
