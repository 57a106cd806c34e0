/*
 * Single callback taking two ints, e and packetSize; implementable as a lambda.
 */
package app.britevio.listener;

public interface InvalidDataListener {
    void onInvalidData(int e, int packetSize);
}
