package event;

/**
 * Posted once the device confirms that a change was saved.
 */
public class ChangeSavedEvent {
}
