/*
 * Carries the error text of a failed PG API call or of an ERROR-type PAY response.
 */
package state;

/** The PG API answered with an error, or could not be called. */
public final class ApiErrorResponse implements ApiResponse {
    public final String error;

    public ApiErrorResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "ApiErrorResponse(" + error + ")";
    }
}
