/*
 * Builds the error string returned over the bridge: a JSON object with the code, the message when
 * one is given, and the fixed os value "Android", written as UTF-8 and Base64-encoded.
 */
package app.bridge;

import android.util.Base64;

import errors.ErrorCode;

import java.nio.charset.Charset;

import org.json.JSONObject;

public abstract class ErrorResponse {
    public static final String encodeError(ErrorCode code, String message) {
        try {
            JSONObject errorResponse = new JSONObject();
            errorResponse.put("code", code);
            if (message != null) {
                errorResponse.put("message", message);
            }
            errorResponse.put("os", "Android");
            String json = errorResponse.toString();
            Charset charset = Charset.forName("UTF-8");
            byte[] bytes = json.getBytes(charset);
            // NO_WRAP keeps the output on one line with no trailing newline, so it can travel as a
            // single string argument.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
