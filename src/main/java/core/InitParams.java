/*
 * Wraps a map of named initialisation values with a lookup that falls back to a default.
 */
package core;

import java.util.Map;

/** Named values that an object made by ObjectFactory is initialised with. */
public final class InitParams {
    private final Map<String, Object> values;

    public InitParams(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key, Object defaultValue) {
        // A key stored with a null value yields null, not the default.
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }
}
