package app.britevio.util;

import java.util.Locale;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Digits grouped by thousands with commas, e.g. 159996 gives "159,996". Callers parse the text
     * back after removing the commas.
     */
    public static String getNumericFormat(int value) {
        return String.format(Locale.US, "%,d", value);
    }
}
