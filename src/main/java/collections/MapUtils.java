/*
 * Builds String-keyed maps from PairFactory entries.
 */
package collections;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Maps made from pairs, in the pairs' order. */
public final class MapUtils {
    private MapUtils() {
    }

    @SafeVarargs
    public static Map<String, Object> mapOf(Map.Entry<String, Object>... pairs) {
        // LinkedHashMap keeps the pairs' order; with a repeated key, the later pair's value wins
        // but the key keeps its first position.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> pair : pairs) {
            map.put(pair.getKey(), pair.getValue());
        }
        return map;
    }

    public static Map<String, Object> singletonMapOf(Map.Entry<String, Object> pair) {
        // The returned map cannot be changed.
        return Collections.singletonMap(pair.getKey(), pair.getValue());
    }
}
