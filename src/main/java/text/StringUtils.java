/*
 * Whitespace and substring tests with an optional case-insensitive mode that mask can switch off.
 */
package text;

/**
 * String tests. In startsWith, endsWith and contains, bit 2 of mask means ignoreCase takes its
 * default, false.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence value) {
        // An empty value has no characters to test, so it counts as blank.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean startsWith(String value, String prefix, boolean ignoreCase, int mask, Object unused) {
        return value.regionMatches(ignoreCase(ignoreCase, mask), 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String value, String suffix, boolean ignoreCase, int mask, Object unused) {
        // A suffix longer than the value gives a negative offset, which returns false.
        int offset = value.length() - suffix.length();
        return offset >= 0 && value.regionMatches(ignoreCase(ignoreCase, mask), offset, suffix, 0, suffix.length());
    }

    public static boolean contains(String value, String other, boolean ignoreCase, int mask, Object unused) {
        // An empty other matches at index 0, so contains returns true even for an empty value.
        for (int i = 0; i + other.length() <= value.length(); i++) {
            if (value.regionMatches(ignoreCase(ignoreCase, mask), i, other, 0, other.length())) {
                return true;
            }
        }
        return false;
    }

    private static boolean ignoreCase(boolean ignoreCase, int mask) {
        // Bit 2 of mask forces case-sensitive matching; with mask 0 and ignoreCase true, "AB"
        // starts with "a".
        return (mask & 2) == 0 && ignoreCase;
    }
}
