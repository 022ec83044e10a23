/*
 * Holds the intent URL and optional target package of an INTENT-type PAY response.
 */
package state;

/** Pay in a UPI app: the intent URL and the app's package. */
public final class IntentResponse implements ApiResponse {
    public final String url;
    /**
     * Null when the response named no package.
     */
    public final String packageName;

    public IntentResponse(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "IntentResponse(" + url + ", " + packageName + ")";
    }
}
