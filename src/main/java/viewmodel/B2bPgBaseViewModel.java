/*
 * Holds one payment hand-off's state and turns a PAY response's JSON into an ApiResponse posted
 * through viewStateLiveData. handleResponse may run on a background thread, as it does from
 * FetchPgResponseBlock, so it posts rather than sets. It also collects the response's
 * errorResponses by key and keeps the raw text and target package for later steps.
 * sendIntentFailureEvent reports a failed app launch to the EventBus service.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.EventBus;
import core.ObjectFactory;
import core.Services;
import logging.Logger;
import model.ErrorResponse;
import model.EventPayload;
import paypage.PayPageContext;
import state.ApiErrorResponse;
import state.ApiResponse;
import state.ApiResponseEvent;
import state.CollectResponse;
import state.IntentResponse;
import state.ParseErrorResponse;
import state.ViewEvent;
import state.WebViewResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The state of one payment hand-off, and the reading of its PAY response. */
public abstract class B2bPgBaseViewModel extends ViewModel {
    public final ObjectFactory objectFactory;
    /** Responses for the merchant by status, from the PAY response's errorResponses. */
    public final Map<String, ErrorResponse> errorResponses = new ConcurrentHashMap<>();
    public final MutableLiveData<ViewEvent> viewStateLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> progressVisible = new MutableLiveData<>();
    public String targetPackageName;
    public String b2bResponse;

    protected B2bPgBaseViewModel(ObjectFactory objectFactory) {
        this.objectFactory = objectFactory;
    }

    /** Reads a PAY response (its shape is in the README) and posts what it asks for. */
    public final void handleResponse(String response) {
        // Stored before parsing, so even unreadable text is kept.
        b2bResponse = response;
        ApiResponse apiResponse;
        try {
            JSONObject json = new JSONObject(response);
            JSONObject errors = json.optJSONObject("errorResponses");
            if (errors != null) {
                for (Iterator<String> keys = errors.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Entries are merged, never cleared: keys from an earlier response remain and
                    // a repeated key is replaced; object values are kept as their JSON text.
                    errorResponses.put(key, new ErrorResponse(errors.get(key).toString()));
                }
            }
            // A missing type throws JSONException and so yields ParseErrorResponse, after
            // errorResponses have already been filled.
            String type = json.getString("type");
            if (type.equals("INTENT")) {
                // optString with a null fallback keeps an absent package null instead of empty.
                targetPackageName = json.optString("packageName", null);
                apiResponse = new IntentResponse(json.getString("intentUrl"), targetPackageName);
            } else if (type.equals("COLLECT")) {
                apiResponse = CollectResponse.INSTANCE;
            } else if (type.equals("WEBVIEW")) {
                // A missing payPageContext becomes an empty string; an object value becomes its
                // JSON text.
                apiResponse = new WebViewResponse(json.getString("url"), new PayPageContext(json.optString("payPageContext")));
            } else if (type.equals("ERROR")) {
                apiResponse = new ApiErrorResponse(json.optString("error"));
            } else {
                apiResponse = new ParseErrorResponse("unknown type " + type);
            }
        } catch (JSONException e) {
            apiResponse = new ParseErrorResponse(e.getMessage());
        }
        // postValue delivers on the main thread; if several values are posted before delivery,
        // observers see only the last.
        viewStateLiveData.postValue(new ApiResponseEvent(apiResponse));
    }

    public final void sendIntentFailureEvent(String intentUri, String packageName, String reason) {
        try {
            EventBus eventBus = Services.getInstance().get(EventBus.class);
            EventPayload payload = eventBus.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_FAILED");
            payload.put("intentUri", intentUri);
            payload.put("targetPackageName", packageName);
            payload.put("reason", reason);
            eventBus.send(payload);
        } catch (Exception e) {
            // A failure to send is logged and never propagates to the caller.
            Logger.error("EventDebug", "error in send event");
        }
    }
}
