/*
 * Wraps a parsed PAY response so it can be posted as a view event.
 */
package state;

/** A PAY response, parsed, for the activity to act on. */
public final class ApiResponseEvent implements ViewEvent {
    public final ApiResponse response;

    public ApiResponseEvent(ApiResponse response) {
        this.response = response;
    }
}
