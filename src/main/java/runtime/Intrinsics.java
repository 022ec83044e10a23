/*
 * Static helpers for null checks, uninitialised-property failures, string joining and
 * null-tolerant equality.
 */
package runtime;

import java.util.Objects;

/** Null checks and small helpers used across the SDK. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            // The message names the parameter, for example "Parameter specified as non-null is
            // null: intent".
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        // Always throws, for a property read before it has been set.
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    public static String stringPlus(String self, Object other) {
        // A null is written as "null", so ("a", null) gives "anull".
        return self + other;
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls compare equal.
        return Objects.equals(first, second);
    }
}
