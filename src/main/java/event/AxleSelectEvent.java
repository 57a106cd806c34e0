package event;

/**
 * Posted when a history row's action is tapped; carries the row position.
 */
public class AxleSelectEvent {
    private int intValue;

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }
}
