/*
 * Launches B2bPgActivity with either a ready PAY response or a PAY request, then checks how it
 * ends. The checks cover the result code, the key_txn_result, key_error_code and key_error_result
 * extras, started apps and EventBus log lines. The static helpers are shared with NativeBridgeTest
 * and MerchantAppStart. UPI apps exist only after installUpiApp registers them in Robolectric's
 * package manager. Tests that reach the PG API start PgApiStandIn, and the @After method stops it.
 */
package com.valdano.intent.sdk.ui.b2bPg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;
import pgapi.PgApiStandIn;
import resources.Ids;

@RunWith(RobolectricTestRunner.class)
public class B2bPgActivityTest {
    /**
     * The package of the UPI app that installUpiApp registers; the other test classes import it.
     */
    public static final String UPI_APP = "com.upi.app";
    /**
     * Set only by tests that start PgApiStandIn, which is why stopServer checks for null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so the extra has already been
     * acted on when this returns. An activity that ended at once already has its result set.
     */
    public static ActivityController<B2bPgActivity> launch(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), B2bPgActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(B2bPgActivity.class, intent).setup();
    }

    /** Lets the main looper run until the activity finishes, or five seconds pass. */
    static void awaitFinish(Activity activity) throws InterruptedException {
        // Sleeping between idles gives background work, such as an HTTP call, time to post its
        // result to the main looper.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void installUpiApp(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        // The activity is added before the filter that refers to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * An INTENT response for the given package. Its errorResponses FAILED entry is what the
     * activity returns when a cancelled app gives no response.
     */
    static String intentResponse(String packageName) {
        return "{\"type\":\"INTENT\",\"intentUrl\":\"upi://pay?pa=shop@bank&am=10.00\",\"packageName\":\"" + packageName
                + "\",\"errorResponses\":{\"FAILED\":{\"status\":\"FAILED\"}}}";
    }

    /**
     * Reads from the result intent, so it throws NullPointerException if the activity set no
     * result.
     */
    public static String extra(Activity activity, String key) {
        return shadowOf(activity).getResultIntent().getStringExtra(key);
    }

    /**
     * True if any log line under the EventBus tag begins with the event name.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("EventBus").stream().anyMatch(item -> item.msg.startsWith(event));
    }

    @Test
    public void collectResponseEndsOk() {
        B2bPgActivity activity = launch("B2B_PG_Response", "{\"type\":\"COLLECT\"}").get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", extra(activity, "key_txn_result"));
        // Both the collect step and the sending of the merchant result are expected in the log.
        assertTrue(logged("B2B_PG_HANDLE_COLLECT") && logged("B2B_PG_MERCHANT_RESULT_SENT"));
    }

    @Test
    public void upiAppIsStartedPinnedAndItsAnswerIsTheResult() {
        installUpiApp(UPI_APP);
        B2bPgActivity activity = launch("B2B_PG_Response", intentResponse(UPI_APP)).get();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(UPI_APP, started.getPackage());
        // Hands the app's answer to the activity as if the UPI app had returned; the idle below
        // lets the posted result be applied.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("response", "Status=SUCCESS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Status=SUCCESS", extra(activity, "key_txn_result"));
    }

    @Test
    public void cancelledAppReturnsItsResponseOrTheFailedResponse() {
        installUpiApp(UPI_APP);
        // In run 0 the cancelled app returns its own response, which is passed on. In run 1 it
        // returns none, so the FAILED entry of errorResponses becomes the result.
        String[] returned = {"Status=FAILURE", null};
        String[] expected = {"Status=FAILURE", "{\"status\":\"FAILED\"}"};
        for (int i = 0; i < 2; i++) {
            B2bPgActivity activity = launch("B2B_PG_Response", intentResponse(UPI_APP)).get();
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra("response", returned[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertEquals(expected[i], extra(activity, "key_txn_result"));
        }
    }

    @Test
    public void blankOrMissingAppEndsInItsError() {
        // A package of only a space counts as blank. com.not.installed was never installed, so no
        // app resolves for it.
        B2bPgActivity blank = launch("B2B_PG_Response", intentResponse(" ")).get();
        assertEquals("ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL", extra(blank, "key_error_code"));
        B2bPgActivity missing = launch("B2B_PG_Response", intentResponse("com.not.installed")).get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
        assertEquals("ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME", extra(missing, "key_error_code"));
        assertNull(shadowOf(missing).getNextStartedActivityForResult());
        // The two failures together are expected to log B2B_PG_OPEN_APP_FOR_INTENT_FAILED exactly
        // twice.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().filter(item -> item.msg.startsWith("B2B_PG_OPEN_APP_FOR_INTENT_FAILED")).count() == 2);
    }

    @Test
    public void payPageOpensInTheWebViewOnlyForPaygateHttps() {
        B2bPgActivity activity = launch("B2B_PG_Response",
                "{\"type\":\"WEBVIEW\",\"url\":\"https://pay.paygate.example/p/1\",\"payPageContext\":{}}").get();
        WebView webView = activity.webView;
        assertEquals("https://pay.paygate.example/p/1", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("NativeBridge"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The progress bar is hidden once the page is shown, and the activity stays open rather
        // than finishing.
        assertEquals(View.GONE, activity.findViewById(Ids.progressBar).getVisibility());
        assertTrue(!activity.isFinishing());
        // Three URLs are rejected: plain http, a host that only begins with the page's domain, and
        // a port that is not a number. Each rejected URL comes back as key_error_result.
        for (String url : new String[] {"http://pay.paygate.example/p", "https://paygate.example.evil.com/p",
                "https://pay.paygate.example:abc/p"}) {
            B2bPgActivity rejected = launch("B2B_PG_Response", "{\"type\":\"WEBVIEW\",\"url\":\"" + url + "\"}").get();
            assertEquals("ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR", extra(rejected, "key_error_code"));
            assertEquals(url, extra(rejected, "key_error_result"));
        }
    }

    @Test
    public void errorAndUnreadableResponsesEndInTheirErrors() {
        // An ERROR response passes its error text through unchanged as key_error_result.
        B2bPgActivity error = launch("B2B_PG_Response", "{\"type\":\"ERROR\",\"error\":\"limit exceeded\"}").get();
        assertEquals("ERROR_B2B_API_RETURNED_ERROR", extra(error, "key_error_code"));
        assertEquals("limit exceeded", extra(error, "key_error_result"));
        // Text that is not JSON cannot be parsed, so the activity ends cancelled.
        B2bPgActivity unreadable = launch("B2B_PG_Response", "not a PAY response").get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreadable).getResultCode());
        assertEquals("ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE", extra(unreadable, "key_error_code"));
    }

    @Test
    public void recreationReusesTheResponseAndDoesNotLaunchTheAppAgain() {
        installUpiApp(UPI_APP);
        ActivityController<B2bPgActivity> controller = launch("B2B_PG_Response", intentResponse(UPI_APP));
        // Taking the started intent here empties the queue, so the check after recreate sees only
        // intents that the new instance starts.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // Destroys the activity and builds a new one from the same intent. The new one must reuse
        // the response rather than start the app a second time.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void withoutAResponseThePgApiIsCalled() throws Exception {
        // start() also points the pg.api.url property at the new server, which is how the activity
        // finds it.
        server = PgApiStandIn.start();
        // COLLECT with amount 1000 makes PgApiStandIn answer {"type":"COLLECT"}, which ends OK as
        // in collectResponseEndsOk.
        Activity activity = launch("B2B_PG_Request", "{\"transactionId\":\"T1\",\"amount\":1000,\"mode\":\"COLLECT\"}").get();
        // The request runs off the main thread, so the test waits for the activity to finish.
        awaitFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("OK", extra(activity, "key_txn_result"));
    }

    @Test
    public void aFailedPgApiCallEndsInTheApiError() throws Exception {
        server = PgApiStandIn.start();
        // Amount 0 makes PgApiStandIn answer status 400 with an ERROR body; the error result is
        // expected to mention that status.
        Activity activity = launch("B2B_PG_Request", "{\"transactionId\":\"T1\",\"amount\":0,\"mode\":\"COLLECT\"}").get();
        awaitFinish(activity);
        assertEquals("ERROR_B2B_API_RETURNED_ERROR", extra(activity, "key_error_code"));
        assertTrue(extra(activity, "key_error_result").contains("400"));
    }
}
