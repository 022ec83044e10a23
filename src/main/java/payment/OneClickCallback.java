/*
 * Turns a one-click request's outcome into a call to the page's JS callback through
 * PaymentCallbacks, passing the stored callback name and context back unchanged.
 */
package payment;

import android.util.Base64;

import app.bridge.ErrorResponse;
import errors.ErrorCode;

import java.nio.charset.StandardCharsets;

/** Hands the one-click answer, base64, or the error to the page's callback. */
public final class OneClickCallback {
    private final PaymentCallbacks paymentCallbacks;
    private final String callback;
    private final String context;

    public OneClickCallback(PaymentCallbacks paymentCallbacks, String callback, String context) {
        this.paymentCallbacks = paymentCallbacks;
        this.callback = callback;
        this.context = context;
    }

    public void onResponse(String response) {
        // Base64 without line breaks keeps the answer a single token inside the JS string; for
        // example, "ok" becomes "b2s=".
        String encoded = Base64.encodeToString(response.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        paymentCallbacks.sendCallback(callback, null, null, context, encoded);
    }

    public void onError(Exception exception) {
        // On error the response argument is null, and the error text is built from the generic
        // code and the exception's message.
        String error = ErrorResponse.encodeError(ErrorCode.GENERIC_EXCEPTION, exception.getMessage());
        paymentCallbacks.sendCallback(callback, error, null, context, null);
    }
}
