/*
 * Event carrying the message posted when an open link drops.
 */
package device;

public class ConnectionLostEvent {
    public final String message;

    public ConnectionLostEvent(String message) {
        this.message = message;
    }
}
