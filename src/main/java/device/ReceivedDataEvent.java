/*
 * Event carrying one received byte chunk together with its length.
 */
package device;

public class ReceivedDataEvent {
    public final byte[] data;
    public final int length;

    public ReceivedDataEvent(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
