package event;

/**
 * Posted when the data screen has finished setting up.
 */
public class ScreenReadyEvent {
}
