/*
 * Compiles a pattern once and tests whole inputs against it.
 */
package text;

import java.util.regex.Pattern;

/** A regular expression that matches an input whole. */
public final class StringMatcher {
    private final Pattern pattern;

    public StringMatcher(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public boolean matches(CharSequence input) {
        // The whole input must match: "ab" against the pattern a fails.
        return pattern.matcher(input).matches();
    }
}
