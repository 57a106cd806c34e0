package event;

import com.zalnozo.britevio.domain.EmptyFullValue;

/**
 * Posted when a row's empty (type 0) or full (type 1) value is tapped for editing.
 */
public class EmptyFullEvent {
    private final EmptyFullValue emptyFullValue;
    private final int type;

    public EmptyFullEvent(EmptyFullValue emptyFullValue, int type) {
        this.emptyFullValue = emptyFullValue;
        this.type = type;
    }

    public EmptyFullValue getEmptyFullValue() {
        return emptyFullValue;
    }

    public int getType() {
        return type;
    }
}
