/*
 * Builds the key-value data for the bridge's result events.
 */
package analytics;

import collections.MapUtils;
import tuples.PairFactory;

import java.util.Map;

/** The data of the bridge's result events. */
public final class BridgeLog {
    private BridgeLog() {
    }

    public static Map<String, Object> buildResult(String result, String response) {
        // A null response becomes an empty string, so both keys are always present: ("OK", null)
        // gives {result=OK, response=}.
        return MapUtils.mapOf(PairFactory.of("result", result), PairFactory.of("response", response == null ? "" : response));
    }
}
