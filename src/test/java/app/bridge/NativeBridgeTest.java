/*
 * Drives NativeBridge the way page JavaScript would, then checks what the native side calls back
 * into the page. Each test gets a newly launched activity showing a WEBVIEW response, and the
 * bridge object registered on its WebView. Answers are read from the last script the WebView
 * evaluated. The tests expect that script to be callback(error, context, payload), with the error
 * and payload base64 encoded.
 */
package app.bridge;

import static com.valdano.intent.sdk.ui.b2bPg.B2bPgActivityTest.UPI_APP;
import static com.valdano.intent.sdk.ui.b2bPg.B2bPgActivityTest.extra;
import static com.valdano.intent.sdk.ui.b2bPg.B2bPgActivityTest.installUpiApp;
import static com.valdano.intent.sdk.ui.b2bPg.B2bPgActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import pgapi.PgApiStandIn;

/** The payment page's calls, through the bridge that the page's WebView has. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private B2bPgActivity activity;
    private NativeBridge bridge;

    @Before
    public void openPayPage() {
        activity = launch("B2B_PG_Response", "{\"type\":\"WEBVIEW\",\"url\":\"https://pay.paygate.example/p/1\"}").get();
        // This is the object the fragment passed to addJavascriptInterface, so calls made here are
        // the calls the page would make.
        bridge = (NativeBridge) shadowOf(activity.webView).getJavascriptInterface("NativeBridge");
    }

    private String lastScript() {
        // Bridge answers are posted to the main looper, so it is drained before reading; the
        // result is null while nothing has been evaluated yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /** The argument of the page's callback at the index, decoded from base64. */
    private String decodedArgument(int index) throws Exception {
        String script = lastScript();
        // Turns the call text into a JSON array of its arguments. For onApps(null, "ctx", "X"),
        // the text between the first '(' and the last character, which must be ')', becomes [null,
        // "ctx", "X"].
        JSONArray arguments = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "]");
        return new String(Base64.decode(arguments.getString(index), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    @Test
    public void getAllUpiAppsListsTheInstalledUpiApps() throws Exception {
        installUpiApp(UPI_APP);
        bridge.getAllUPIApps("ctx", "onApps");
        // A successful answer has null as its error and repeats the context string it was given.
        assertTrue(lastScript().startsWith("onApps(null, \"ctx\", "));
        JSONObject app = new JSONArray(decodedArgument(2)).getJSONObject(0);
        assertEquals(UPI_APP, app.getString("packageName"));
    }

    @Test
    public void invokeAppIntentOpensTheAppAndReportsItsAnswer() throws Exception {
        bridge.invokeAppIntent("ctx", "{\"intentUrl\":\"upi://pay?pa=a@b\",\"targetPackageName\":\"" + UPI_APP + "\"}", "onApp");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UPI_APP, started.getPackage());
        // Delivered as if the UPI app had returned, which makes the bridge answer with the result
        // code and the app's response extra.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("response", "Status=SUCCESS"));
        JSONObject answer = new JSONObject(decodedArgument(2));
        assertEquals(Activity.RESULT_OK, answer.getInt("resultCode"));
        assertEquals("Status=SUCCESS", answer.getString("response"));
    }

    @Test
    public void aRequestThatIsNotJsonGetsTheGenericError() throws Exception {
        bridge.invokeAppIntent("ctx", "not json", "onApp");
        // On failure the error is the first argument, so index 0 is decoded rather than the
        // payload.
        assertEquals("GENERIC_EXCEPTION", new JSONObject(decodedArgument(0)).getString("code"));
    }

    @Test
    public void isOneClickPayPossibleAsksThePgApi() throws Exception {
        HttpServer server = PgApiStandIn.start();
        try {
            bridge.isOneClickPayPossible("ctx", "{\"subEntityId\":\"S1\",\"amountToCheck\":5000}", "onOneClick");
            // The check goes to PgApiStandIn over HTTP off the main thread. The looper is drained
            // every 10 ms for up to 500 tries, about five seconds. 5000 is within ONE_CLICK_LIMIT,
            // so possible is true.
            for (int i = 0; i < 500 && lastScript() == null; i++) {
                Thread.sleep(10);
            }
            assertTrue(new JSONObject(decodedArgument(2)).getBoolean("possible"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void onTransactionCompleteEndsWithThePagesResponseOrUserCancel() {
        bridge.onTransactionComplete("{\"statusCode\":\"SUCCESS\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("{\"statusCode\":\"SUCCESS\"}", extra(activity, "key_txn_result"));
        // The first activity has finished, so a new activity and a new bridge are opened for the
        // cancel case.
        openPayPage();
        bridge.onTransactionComplete("{\"statusCode\":\"USER_CANCEL\",\"detail\":\"closed\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // On USER_CANCEL the result is expected to keep only the status code and to drop the
        // detail field.
        assertEquals("{\"statusCode\":\"USER_CANCEL\"}", extra(activity, "key_txn_result"));
    }
}
