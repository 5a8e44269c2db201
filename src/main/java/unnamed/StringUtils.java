/*
 * String helpers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
    private StringUtils() {
    }

    /** Splits at each occurrence of the delimiter, taken literally; empty parts are kept. */
    public static List<String> split(String text, String delimiter) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int next;
        while ((next = text.indexOf(delimiter, start)) >= 0) {
            parts.add(text.substring(start, next));
            start = next + delimiter.length();
        }
        parts.add(text.substring(start));
        return parts;
    }

    /** True when the text is empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
