package event;

/**
 * Posted on the event bus each time a command is written to the device.
 */
public class KeepAliveEvent {
}
