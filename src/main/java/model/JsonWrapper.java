/*
 * Wraps a parsed JSONObject; instances are made through ObjectFactory, so subclasses can be
 * created by type.
 */
package model;

import core.ObjectFactory;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object. */
public class JsonWrapper {
    JSONObject json;

    /** The text as an object of the type, or null when it is not a JSON object. */
    public static <T extends JsonWrapper> T fromJson(String text, ObjectFactory factory, Class<T> type) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // The instance comes from the factory, so a subclass needs a no-argument constructor;
            // the JSON is attached after construction.
            T wrapper = factory.get(type, null);
            wrapper.json = json;
            return wrapper;
        } catch (JSONException e) {
            return null;
        }
    }

    public Object get(String key) {
        // opt returns null for a missing key instead of throwing.
        return json.opt(key);
    }

    public String toJsonString() {
        return json.toString();
    }
}
