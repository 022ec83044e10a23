/*
 * Routes activity results to callbacks by request code, makes one ObjectFactory on first use, and
 * answers the payment page's bridge calls. launchIntent stores the page's callback and context,
 * then starts the app through appLauncher. When the result arrives, onActivityResult finds
 * onAppResult by its request code. onAppResult packs the result as base64 JSON and passes it to
 * sendCallback, which runs the JS callback in webView on the main thread. The webView field must
 * be set before any callback is sent.
 */
package base;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import activityresult.ActivityResult;
import activityresult.ActivityResultLauncher;
import callback.BridgeCallback;
import collections.MapUtils;
import contracts.StartActivityForResult;
import core.ObjectFactory;
import model.UpiResponse;
import payment.PaymentCallbacks;
import tuples.PairFactory;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The SDK's activities: result launchers, the object factory, and the payment page's callbacks. */
public abstract class BaseActivity extends FragmentActivity implements BridgeCallback, PaymentCallbacks {
    /**
     * Must stay declared above appLauncher: field initialisers run in order, and appLauncher's
     * registration adds to this list.
     */
    private final List<Consumer<ActivityResult>> resultCallbacks = new ArrayList<>();
    private final ActivityResultLauncher appLauncher = registerForActivityResult(new StartActivityForResult(), this::onAppResult);
    private ObjectFactory objectFactory;
    private String appCallback;
    private String appContext;
    /** The payment page's WebView, set by WebViewFragment. */
    public WebView webView;

    /** A launcher whose started activity's result goes to the callback; its request code is its order. */
    public final ActivityResultLauncher registerForActivityResult(StartActivityForResult contract, Consumer<ActivityResult> callback) {
        // Request codes are list indexes, so the first launcher registered gets 0 and the second
        // gets 1.
        int requestCode = resultCallbacks.size();
        resultCallbacks.add(callback);
        return intent -> startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes at or above the count of registered launchers reach only the superclass.
        if (requestCode < resultCallbacks.size()) {
            resultCallbacks.get(requestCode).accept(new ActivityResult(resultCode, data));
        }
    }

    @Override
    public ObjectFactory getObjectFactory() {
        if (objectFactory == null) {
            // Set before the first factory exists, so the objects it makes can reach the
            // application context.
            ObjectFactory.appContext = getApplicationContext();
            objectFactory = new ObjectFactory();
        }
        return objectFactory;
    }

    /** Calls callback(error, context, response) in the page, each a JS string or null. */
    @Override
    public void sendCallback(String callback, String error, Object unused, String context, String response) {
        // For callback "cb", error null, context "c" and response "r", this builds cb(null, "c",
        // "r").
        String script = callback + "(" + jsString(error) + ", " + jsString(context) + ", " + jsString(response) + ")";
        // evaluateJavascript must run on the main thread, and this method is also called from
        // background threads, such as through the one-click callback.
        runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    @Override
    public void launchIntent(String context, String intentUrl, String targetPackageName, String callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
        if (targetPackageName != null) {
            intent.setPackage(targetPackageName);
        }
        // Only the latest launch's callback and context are kept, and onAppResult reports to them.
        appCallback = callback;
        appContext = context;
        appLauncher.launch(intent);
    }

    /** Reports the app's result code and response to the page, as base64 JSON. */
    private void onAppResult(ActivityResult result) {
        UpiResponse response = UpiResponse.fromIntent(result.getData());
        String answer = new JSONObject(MapUtils.mapOf(PairFactory.of("resultCode", result.getResultCode()),
                PairFactory.of("response", response == null ? null : response.toString()))).toString();
        sendCallback(appCallback, null, null, appContext, Base64.encodeToString(answer.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private static String jsString(String value) {
        // JSONObject.quote escapes quotes and backslashes, so the value becomes a valid JS string
        // literal.
        return value == null ? "null" : JSONObject.quote(value);
    }
}
