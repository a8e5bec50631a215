package ext.common.lang.text;

/**
 * Small text helpers.
 */
public class StringTools {

    /**
     * Returns the character repeated count times; a count of zero or less gives "".
     */
    public static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        // A zero or negative count skips the loop, so no exception is thrown.
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
