/*
 * Reads a UPI app's response text from its result intent.
 */
package model;

import android.content.Intent;

/** The response a UPI app returns in its result's "response" extra. */
public final class UpiResponse {
    private final String response;

    private UpiResponse(String response) {
        this.response = response;
    }

    public static UpiResponse fromIntent(Intent data) {
        String response = data == null ? null : data.getStringExtra("response");
        // A null intent and a missing extra both yield null rather than an object.
        return response == null ? null : new UpiResponse(response);
    }

    @Override
    public String toString() {
        return response;
    }
}
