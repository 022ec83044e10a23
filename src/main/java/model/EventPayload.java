/*
 * Carries an event name and a data map that EventBus logs.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

/** One analytics event: its name and data. */
public final class EventPayload {
    public final String name;
    /**
     * Keeps insertion order, so data is logged in the order it was put; a repeated key replaces
     * its value.
     */
    public final Map<String, Object> data = new LinkedHashMap<>();

    public EventPayload(String name) {
        this.name = name;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }
}
