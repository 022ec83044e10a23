/*
 * Builds one launch intent from system properties, with response taking precedence over request,
 * then runs the activity and reports exactly one outcome. An app started for result is reported
 * first, then a page loaded in the WebView. Only when neither happened does it print the result
 * code and every result extra.
 */
package com.valdano.intent.sdk.ui.b2bPg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pgapi.PgApiStandIn;

/**
 * The start: plays a merchant app that starts B2bPgActivity with -Dresponse (a PAY response) or
 * -Drequest (a PAY request, sent to -Dpg.api.url, or to the PG API stand-in started here), and
 * prints what the activity ended with or opened. -DupiApp=PACKAGE installs a UPI app of that package. Run it as the README says; mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppStart {
    @Test
    public void start() throws Exception {
        if (System.getProperty("upiApp") != null) {
            // Done before launch so that an INTENT response naming this package can resolve the
            // app.
            B2bPgActivityTest.installUpiApp(System.getProperty("upiApp"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), B2bPgActivity.class);
        if (System.getProperty("response") != null) {
            intent.putExtra("B2B_PG_Response", System.getProperty("response"));
        } else {
            // PgApiStandIn.start sets pg.api.url itself, so a URL given on the command line is
            // left alone and used instead.
            if (System.getProperty("pg.api.url") == null) {
                PgApiStandIn.start();
            }
            intent.putExtra("B2B_PG_Request", System.getProperty("request"));
        }
        B2bPgActivity activity = Robolectric.buildActivity(B2bPgActivity.class, intent).setup().get();
        // Waits up to about five seconds, which a request sent over HTTP needs before any outcome
        // exists.
        B2bPgActivityTest.awaitFinish(activity);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        if (opened != null) {
            System.out.println("opened app " + opened.intent.getPackage() + ": " + opened.intent.getDataString());
        } else if (activity.webView != null) {
            System.out.println("opened page: " + shadowOf(activity.webView).getLastLoadedUrl());
        } else {
            System.out.println("result code: " + shadow.getResultCode());
            Bundle extras = shadow.getResultIntent().getExtras();
            for (String key : extras.keySet()) {
                System.out.println(key + " = " + extras.get(key));
            }
        }
    }
}
