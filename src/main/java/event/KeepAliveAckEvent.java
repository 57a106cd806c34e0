package event;

/**
 * Posted on the event bus for each chunk of data received from the device.
 */
public class KeepAliveAckEvent {
}
