/*
 * Event carrying the message posted when pairing or connecting fails.
 */
package device;

public class ConnectionFailedEvent {
    public final String message;

    public ConnectionFailedEvent(String message) {
        this.message = message;
    }
}
