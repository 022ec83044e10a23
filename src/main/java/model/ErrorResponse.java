/*
 * Holds a response text that asResponseString returns unchanged; B2bPgBaseViewModel fills these
 * from the PAY response.
 */
package model;

/** A response that the merchant gets back when a payment fails without one of its own. */
public final class ErrorResponse {
    private final String response;

    public ErrorResponse(String response) {
        this.response = response;
    }

    public String asResponseString() {
        return response;
    }
}
