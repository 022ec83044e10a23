/*
 * Exposes payment operations to JavaScript in a WebView: each annotated method takes the page's
 * context and callback name, does its work, and answers through the PaymentCallbacks held in
 * bridgeCallback. init must run first, because it stores bridgeCallback and objectFactory from
 * InitParams. Without it the methods still run but send no reply, and getAllUPIApps fails. Most
 * methods send EventBus events at start and end, each in its own try so a failed send is only
 * logged. Failures become a Base64 error string from ErrorResponse.encodeError and go back through
 * the same callback, while onTransactionComplete instead posts a ViewState to the activity's view
 * model.
 */
package app.bridge;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.MutableLiveData;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity;

import analytics.BridgeLog;

import callback.BridgeCallback;

import collections.MapUtils;

import core.EventBus;
import core.InitParams;
import core.ObjectFactory;
import core.Services;

import errors.ErrorCode;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import logging.Logger;

import model.EventPayload;
import model.JsonWrapper;
import model.ResponseJson;

import org.json.JSONArray;
import org.json.JSONObject;

import payment.OneClickCallback;
import payment.PaymentCallbacks;

import request.OneClickRequest;

import state.ViewState;

import text.StringMatcher;
import text.StringUtils;

import tuples.PairFactory;

import upi.UpiApp;

import viewmodel.B2bPgBaseViewModel;

public final class NativeBridge implements ObjectFactoryInitializationStrategy {
    /**
     * Set only by init; every reply path checks it for null, then casts it to PaymentCallbacks, or
     * to B2bPgActivity in onTransactionComplete, so the object supplied must be of that type.
     */
    public BridgeCallback bridgeCallback;
    public ObjectFactory objectFactory;

    @Override
    public final boolean isCachingRequired() {
        return false;
    }

    @Override
    public final void init(ObjectFactory objectFactory, InitParams initParams) {
        // A null initParams leaves bridgeCallback null, so later calls do their work but send no
        // callback; a non-BridgeCallback value under "bridgeCallback" fails here with a
        // ClassCastException.
        this.bridgeCallback = initParams != null ? (BridgeCallback) initParams.get("bridgeCallback", null) : null;
        this.objectFactory = objectFactory;
    }

    @JavascriptInterface
    public final void getAllUPIApps(String context, String callback) {
        Logger.log("NativeSDK", "get upi apps bridge called", null);
        try {
            // Null arguments become empty strings so the started event always carries both keys.
            Map map = MapUtils.mapOf(PairFactory.of("context", context == null ? "" : context),
                    PairFactory.of("callback", callback == null ? "" : callback));
            // The send has its own try so that an event failure is only logged and the app lookup
            // still runs.
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                EventPayload eventPayload = eventBus.createEvent("BRIDGE_GET_UPI_APPS_STARTED");
                if (map != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        eventPayload.put((String) entry.getKey(), entry.getValue());
                    }
                }
                eventBus.send(eventPayload);
            } catch (Exception sendException) {
                Logger.error("EventDebug", "error in send event");
            }
            JSONArray jsonArray = new JSONArray();
            ObjectFactory objectFactory = this.objectFactory;
            // A missing factory is thrown into the outer catch, so the page gets a
            // GENERIC_EXCEPTION error reply instead of an empty list.
            if (objectFactory == null) {
                throw new Exception("objectFactory is null!");
            }
            for (UpiApp upiApp : Services.getUpiApps(objectFactory)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packageName", upiApp.getPackageName());
                jsonObject.put("appName", upiApp.getAppName());
                // The version is sent as text, so a version of 245 appears as "appVersion":"245".
                jsonObject.put("appVersion", String.valueOf(upiApp.getAppVersion()));
                jsonArray.put(jsonObject);
            }
            String json = jsonArray.toString();
            Charset charset = Charset.forName("UTF-8");
            byte[] bytes = json.getBytes(charset);
            // The array is Base64-encoded as UTF-8 in one line; with no apps the JSON "[]" becomes
            // "W10=".
            String response = Base64.encodeToString(bytes, Base64.NO_WRAP);
            BridgeCallback callbackRef = bridgeCallback;
            if (callbackRef != null) {
                ((PaymentCallbacks) callbackRef).sendCallback(callback, null, null, context, response);
            }
            // The response event carries the same encoded string that was sent to the page.
            Map resultMap = MapUtils.mapOf(PairFactory.of("result", "SUCCESS"),
                    PairFactory.of("response", response == null ? "" : response));
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                EventPayload eventPayload = eventBus.createEvent("BRIDGE_GET_UPI_APPS_RESPONSE_RETURNED");
                if (resultMap != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) resultMap.entrySet()) {
                        eventPayload.put((String) entry.getKey(), entry.getValue());
                    }
                }
                eventBus.send(eventPayload);
            } catch (Exception sendException) {
                Logger.error("EventDebug", "error in send event");
            }
        } catch (Exception exception) {
            // Any failure above, including the missing factory, is recorded as FAILED with the
            // exception text, or an empty string when there is none.
            String localizedMessage = exception.getLocalizedMessage();
            Map map = MapUtils.mapOf(PairFactory.of("result", "FAILED"),
                    PairFactory.of("response", localizedMessage != null ? localizedMessage : ""));
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                EventPayload eventPayload = eventBus.createEvent("BRIDGE_GET_UPI_APPS_RESPONSE_RETURNED");
                if (map != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        eventPayload.put((String) entry.getKey(), entry.getValue());
                    }
                }
                eventBus.send(eventPayload);
            } catch (Exception sendException) {
                Logger.error("EventDebug", "error in send event");
            }
            Logger.log("NativeSDK", "error in get all upi apps : " + exception.getLocalizedMessage(), exception);
            BridgeCallback callbackRef = bridgeCallback;
            if (callbackRef != null) {
                // Unlike the event above, the reply uses getMessage.
                String error = ErrorResponse.encodeError(ErrorCode.GENERIC_EXCEPTION, exception.getMessage());
                ((PaymentCallbacks) callbackRef).sendCallback(callback, error, null, context, null);
            }
        }
    }

    @JavascriptInterface
    public final void invokeAppIntent(String context, String request, String callback) {
        String targetPackageName = null;
        Logger.log("NativeSDK", "invoke app intent bridge called", null);
        try {
            JSONObject jsonObject = new JSONObject(request);
            // getString throws when intentUrl is missing, which sends a GENERIC_EXCEPTION reply
            // through the catch and skips the started event.
            String intentUrl = jsonObject.getString("intentUrl");
            String optTargetPackageName = jsonObject.optString("targetPackageName");
            // A missing or blank value, or the literal text "null", leaves targetPackageName null,
            // so launchIntent gets no target package.
            if (optTargetPackageName != null && !StringUtils.isBlank(optTargetPackageName)
                    && !optTargetPackageName.equals("null")) {
                targetPackageName = optTargetPackageName;
            }
            // The started event is only sent after the request parsed, so a malformed request
            // produces only the error reply.
            Map map = MapUtils.mapOf(PairFactory.of("request", request == null ? "" : request),
                    PairFactory.of("context", context == null ? "" : context),
                    PairFactory.of("callback", callback != null ? callback : ""));
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                EventPayload eventPayload = eventBus.createEvent("BRIDGE_INVOKE_APP_INTENT_STARTED");
                if (map != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        eventPayload.put((String) entry.getKey(), entry.getValue());
                    }
                }
                eventBus.send(eventPayload);
            } catch (Exception sendException) {
                Logger.error("EventDebug", "error in send event");
            }
            BridgeCallback callbackRef = bridgeCallback;
            // No success callback is sent here; a null bridgeCallback means nothing is launched
            // and nothing is answered.
            if (callbackRef != null) {
                ((PaymentCallbacks) callbackRef).launchIntent(context, intentUrl, targetPackageName, callback);
            }
        } catch (Exception exception) {
            BridgeLog.buildResult("FAILED", exception.getLocalizedMessage());
            BridgeCallback callbackRef = bridgeCallback;
            if (callbackRef != null) {
                String error = ErrorResponse.encodeError(ErrorCode.GENERIC_EXCEPTION, exception.getMessage());
                ((PaymentCallbacks) callbackRef).sendCallback(callback, error, null, context, null);
            }
            Logger.log("NativeSDK", "error in invokeAppIntent: " + exception.getLocalizedMessage(), exception);
        }
    }

    @JavascriptInterface
    public final void isOneClickPayPossible(String context, String request, String callback) {
        try {
            Logger.log("NativeSDK", "isOneClickPayPossible" + " called", null);
            JSONObject jsonObject = new JSONObject(request);
            String subEntityId = jsonObject.optString("subEntityId");
            // Without amountToCheck the check runs against Long.MAX_VALUE, and a missing
            // subEntityId is sent as an empty string.
            long amountToCheck = jsonObject.optLong("amountToCheck", Long.MAX_VALUE);
            BridgeCallback callbackRef = bridgeCallback;
            if (callbackRef != null) {
                PaymentCallbacks paymentCallbacks = (PaymentCallbacks) callbackRef;
                // The factory is taken from paymentCallbacks, not from this.objectFactory set by
                // init.
                Services.execute(paymentCallbacks.getObjectFactory(),
                        new OneClickRequest(paymentCallbacks.getObjectFactory(), subEntityId, amountToCheck),
                        new OneClickCallback(paymentCallbacks, callback, context));
            }
            // SUCCESS here only means the request was handed to Services.execute without an
            // exception; it is also sent when bridgeCallback is null and nothing ran, and result
            // is always empty.
            Map map = MapUtils.mapOf(PairFactory.of("status", "SUCCESS"),
                    PairFactory.of("bridgeName", "isOneClickPayPossible"), PairFactory.of("result", ""));
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                EventPayload eventPayload = eventBus.createEvent("BRIDGE_CALLBACK_SENT");
                if (map != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        eventPayload.put((String) entry.getKey(), entry.getValue());
                    }
                }
                eventBus.send(eventPayload);
            } catch (Exception sendException) {
                Logger.error("EventDebug", "error in send event");
            }
        } catch (Exception exception) {
            String localizedMessage = exception.getLocalizedMessage();
            // Parsing and hand-off failures report FAILED with the localized message in result.
            Map map = MapUtils.mapOf(PairFactory.of("status", "FAILED"),
                    PairFactory.of("bridgeName", "isOneClickPayPossible"),
                    PairFactory.of("result", localizedMessage != null ? localizedMessage : ""));
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                EventPayload eventPayload = eventBus.createEvent("BRIDGE_CALLBACK_SENT");
                if (map != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        eventPayload.put((String) entry.getKey(), entry.getValue());
                    }
                }
                eventBus.send(eventPayload);
            } catch (Exception sendException) {
                Logger.error("EventDebug", "error in send event");
            }
            BridgeCallback callbackRef = bridgeCallback;
            if (callbackRef != null) {
                // The error message here comes from getLocalizedMessage, unlike the other methods,
                // which use getMessage.
                String error = ErrorResponse.encodeError(ErrorCode.GENERIC_EXCEPTION, exception.getLocalizedMessage());
                ((PaymentCallbacks) callbackRef).sendCallback(callback, error, null, context, null);
            }
            Logger.log("NativeSDK", "error in isOneClickPayPossible: " + exception.getLocalizedMessage(), exception);
        }
    }

    @JavascriptInterface
    public final void onTransactionComplete(String paymentResponse) {
        String message = String.format("onTransactionComplete: paymentResponse = {%s}", paymentResponse);
        Logger.debug("NativeSDK", message);
        BridgeCallback callbackRef = bridgeCallback;
        if (callbackRef != null) {
            B2bPgBaseViewModel viewModel = ((B2bPgActivity) callbackRef).viewModel;
            JsonWrapper response = JsonWrapper.fromJson(paymentResponse, viewModel.objectFactory, ResponseJson.class);
            MutableLiveData transactionResult = viewModel.viewStateLiveData;
            ViewState viewState;
            // A cancelled payment is reported with the SDK's own USER_CANCEL response.
            if (response != null && response.get("statusCode") != null
                    && new StringMatcher((String) response.get("statusCode")).matches("USER_CANCEL")) {
                JsonWrapper cancelResponse = viewModel.objectFactory.createJson("USER_CANCEL");
                String cancelJson = cancelResponse == null ? null : cancelResponse.toJsonString();
                // For a response such as {"statusCode":"USER_CANCEL"} the state carries the
                // factory's USER_CANCEL JSON and TRUE; any other response is passed on unchanged
                // with FALSE.
                viewState = new ViewState(cancelJson, Boolean.TRUE, null);
            } else {
                viewState = new ViewState(paymentResponse, Boolean.FALSE, null);
            }
            // postValue is used because JavascriptInterface methods run on a WebView thread, not
            // the main thread, and postValue delivers the value on the main thread.
            transactionResult.postValue(viewState);
            // The event records the raw page response even when a cancellation was replaced above.
            Map map = MapUtils.singletonMapOf(PairFactory.of("webViewResult", paymentResponse));
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                EventPayload eventPayload = eventBus.createEvent("B2B_PG_WEB_VIEW_RESULT");
                if (map != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        eventPayload.put((String) entry.getKey(), entry.getValue());
                    }
                }
                eventBus.send(eventPayload);
            } catch (Exception sendException) {
                Logger.error("EventDebug", "error in send event");
            }
        }
    }
}
