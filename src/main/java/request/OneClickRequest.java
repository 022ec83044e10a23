/*
 * Builds a one-click check request and posts it to the PG API when called.
 */
package request;

import core.ObjectFactory;
import core.Services;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Asks the PG API whether a one-click payment of the amount is possible for the sub-entity. */
public final class OneClickRequest {
    private final String subEntityId;
    private final long amountToCheck;

    public OneClickRequest(ObjectFactory objectFactory, String subEntityId, long amountToCheck) {
        this.subEntityId = subEntityId;
        this.amountToCheck = amountToCheck;
    }

    public String call() throws IOException, JSONException {
        // For sub-entity "s" and amount 100 the body is {"subEntityId":"s","amountToCheck":100};
        // an error status or a network failure throws IOException.
        JSONObject body = new JSONObject().put("subEntityId", subEntityId).put("amountToCheck", amountToCheck);
        return Services.postToPgApi("/oneclick", body.toString());
    }
}
