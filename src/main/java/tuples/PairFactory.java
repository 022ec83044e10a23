/*
 * Makes immutable map entries for MapUtils; create and of give the same result.
 */
package tuples;

import java.util.AbstractMap;
import java.util.Map;

/** Key and value pairs; either may be null. */
public final class PairFactory {
    private PairFactory() {
    }

    public static Map.Entry<String, Object> of(String first, Object second) {
        // SimpleImmutableEntry rejects setValue, so the pair cannot change after creation.
        return new AbstractMap.SimpleImmutableEntry<>(first, second);
    }

    public static Map.Entry<String, Object> create(String first, Object second) {
        return of(first, second);
    }
}
