/*
 * Carries why a PAY response could not be read: a JSON error message or an unknown type.
 */
package state;

/** The PAY response could not be read. */
public final class ParseErrorResponse implements ApiResponse {
    public final String error;

    public ParseErrorResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "ParseErrorResponse(" + error + ")";
    }
}
