package event;

/**
 * Posted by ChangesChecker when no save confirmation arrived in time.
 */
public class ResendRequestEvent {
}
