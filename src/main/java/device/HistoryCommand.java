/*
 * Codes for history records, with lookup by number and a four-digit text form.
 */
package device;

import java.util.Locale;

public enum HistoryCommand {
    Unknown(0),
    EmptyAxleWeight(1),
    MiddleAxleWeight(5),
    FullAxleWeight(9),
    DateTime(13),
    Location(14),
    CalState(15),
    AxleCount(16);

    public final int value;

    HistoryCommand(int value) {
        this.value = value;
    }

    /**
     * Searches values() in order; a number with no match, such as 2, yields Unknown.
     */
    public static HistoryCommand getHistoryCommand(int value) {
        for (HistoryCommand enumValue : values()) {
            if (enumValue.getValue() == value) {
                return enumValue;
            }
        }

        return Unknown;
    }
    public static HistoryCommand[] listAll() {
        return new HistoryCommand[]{Unknown, EmptyAxleWeight, MiddleAxleWeight, FullAxleWeight, DateTime,
                Location, CalState, AxleCount};
    }
    public int getValue() {
        return value;
    }

    /**
     * The history number fills the thousands digit and calType the hundreds, so (2, 1) on
     * EmptyAxleWeight gives 2000 + 100 + 1, which prints as "2101".
     */
    public String getStringValue(int historyNumber, int calType) {
        return String.format(Locale.US, "%04d", historyNumber * 1000 + calType * 100 + this.getValue());
    }

    public String getStringValue() {
        return String.format("%04d", this.getValue());
    }


}
