package event;

/**
 * Posted when a start-up screen (splash or permissions) closes, so the main screen can move on.
 */
public class Frame {
}
