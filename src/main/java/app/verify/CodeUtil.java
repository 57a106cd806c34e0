package app.verify;

public abstract class CodeUtil {

    /**
     * Returns the entry of {1..6} whose value minus one equals the given code, or 1 when none matches.
     */
    public static int resolveCode(int code) {
        // The fallback 1 is also the match for code 0, so 0 and unmatched codes give the same
        // result. For example, 2 gives 3 and 9 gives 1.
        int r = 1;
        int[] codes = new int[]{1, 2, 3, 4, 5, 6};
        int count = codes.length;
        int idx = 0;
        while (idx < count) {
            int tmp = codes[idx];
            int key = tmp;
            tmp -= 1;    // 현재값 - 1 | 최초값 0 | 첫째값 1 ...
            if (key == 0) {
                throw null;
            } else if (tmp == code) {
                r = key;
                break;
            }
            idx++;
        }
        return r;
    }
}
