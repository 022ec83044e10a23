/*
 * Creates named event payloads and writes them to the info log.
 */
package core;

import logging.Logger;
import model.EventPayload;

/** The SDK's analytics events. They have no backend here: each is written to the log. */
public final class EventBus {
    public EventPayload createEvent(String name) {
        return new EventPayload(name);
    }

    public void send(EventPayload payload) {
        // Logged as the name, a space and the data map, for example X {a=1}.
        Logger.info("EventBus", payload.name + " " + payload.data, null);
    }
}
