/*
 * Runs a B2B payment screen that ends by returning a result to its caller. onCreate builds the
 * B2bPgV2ViewModel and gives it a response string, taken from saved state or the launching intent.
 * If there is no string, it starts a background fetch instead. It then observes two LiveData
 * streams. API outcomes reach onViewEvent, which either finishes with an error, launches a UPI app
 * through resultLauncher, acknowledges a collect, or opens a WebViewFragment. The UPI app's answer
 * comes back in handleActivityResult, which posts a ViewState to the same stream, so the activity
 * exits through onViewEvent's ViewState branch and finishWithResult. onSaveInstanceState keeps
 * deeplinkLaunched and the response string across recreation.
 */
package com.valdano.intent.sdk.ui.b2bPg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import activityresult.ActivityResult;
import activityresult.ActivityResultLauncher;

import base.BaseActivity;

import com.valdano.intent.sdk.R;

import collections.MapUtils;

import contracts.StartActivityForResult;

import core.EventBus;
import core.ObjectFactory;
import core.Services;

import coroutines.Builders;
import coroutines.Dispatchers;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import logging.Logger;

import model.ErrorResponse;
import model.EventPayload;
import model.UpiResponse;

import paypage.PayPageContext;

import resources.Ids;

import runtime.Intrinsics;

import state.ApiErrorResponse;
import state.ApiResponse;
import state.ApiResponseEvent;
import state.CollectResponse;
import state.IntentResponse;
import state.ParseErrorResponse;
import state.ViewEvent;
import state.ViewState;
import state.WebViewResponse;

import text.StringUtils;

import tuples.PairFactory;

import viewmodel.B2bPgBaseViewModel;
import viewmodel.B2bPgV2ViewModel;
import viewmodel.B2bPgViewModelFactory;
import viewmodel.FetchPgResponseBlock;

import webview.WebViewFragment;

public final class B2bPgActivity extends BaseActivity {
    /**
     * Registered in the constructor because AndroidX requires result launchers to be registered
     * before the activity reaches the started state; its callback is handleActivityResult.
     */
    public final ActivityResultLauncher resultLauncher;
    /**
     * Assigned in onCreate; every read checks for null and raises an uninitialized-property error,
     * so nothing may use it before onCreate runs.
     */
    public B2bPgBaseViewModel viewModel;
    /**
     * Set only after the UPI intent is launched, and restored from "deeplink_launched", so a
     * recreated activity that receives the same IntentResponse again does not reopen the app.
     */
    public boolean deeplinkLaunched;

    public B2bPgActivity() {
        ActivityResultLauncher launcher = registerForActivityResult(new StartActivityForResult(), result -> handleActivityResult(this, result));
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResul\u2026e, result.data)\n        }");
        this.resultLauncher = launcher;
    }

    /**
     * Turns the UPI app's reply into a response string and posts it as a ViewState rather than
     * finishing directly. For example, if the user backs out with RESULT_CANCELED and the data
     * yields no UpiResponse, the response becomes the view model's "FAILED" error string with
     * cancelled true. If the app returns any other code with no parseable data, the response is
     * null and cancelled is false.
     */
    public static final void handleActivityResult(B2bPgActivity b2bPgActivity, ActivityResult activityResult) {
        Intrinsics.checkNotNullParameter(b2bPgActivity, "this$0");
        B2bPgBaseViewModel baseViewModel = b2bPgActivity.viewModel;
        if (baseViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
            baseViewModel = null;
        }
        int resultCode = activityResult.getResultCode();
        Intent data = activityResult.getData();
        // Only RESULT_CANCELED counts as cancelled; any other code, including custom ones, is
        // treated as a completed attempt.
        boolean cancelled = resultCode == RESULT_CANCELED;
        UpiResponse upiResponse = UpiResponse.fromIntent(data);
        String response;
        if (cancelled) {
            response = upiResponse == null ? null : upiResponse.toString();
            if (response == null) {
                ErrorResponse failedResponse = baseViewModel.errorResponses.get("FAILED");
                response = failedResponse != null ? failedResponse.asResponseString() : null;
            }
        } else {
            response = upiResponse != null ? upiResponse.toString() : null;
        }
        String targetPackageName = baseViewModel.targetPackageName;
        // The analytics event records the response, the cancel flag and which app was opened; the
        // view model's targetPackageName supplies the last value.
        Map eventData = MapUtils.mapOf(PairFactory.create("response", response), PairFactory.create("isUserCancelled", cancelled), PairFactory.create("targetPackageName", targetPackageName));
        Intrinsics.checkNotNullParameter("B2B_PG_UPI_APP_RETURNED_RESULT", "eventName");
        // Any failure while building or sending the event is caught and only logged, so analytics
        // problems never stop the payment result from being delivered; the same guard wraps every
        // event send in this class.
        try {
            EventBus eventBus = Services.getInstance().get(EventBus.class);
            EventPayload createEvent = eventBus.createEvent("B2B_PG_UPI_APP_RETURNED_RESULT");
            if (eventData != null) {
                for (Map.Entry entry : (Set<Map.Entry>) eventData.entrySet()) {
                    createEvent.put((String) entry.getKey(), entry.getValue());
                }
            }
            eventBus.send(createEvent);
        } catch (Exception e) {
            Logger.error("EventDebug", "error in send event");
        }
        // Posting instead of finishing here sends the exit through onViewEvent, which maps
        // cancelled to the result code. postValue is usable from any thread.
        baseViewModel.viewStateLiveData.postValue(new ViewState(response, cancelled, null));
    }

    /**
     * Handles both kinds of values on viewStateLiveData. An ApiResponseEvent is routed by the
     * concrete response type, and response types not matched below are ignored. A ViewState ends
     * the activity with its result.
     */
    public static final void onViewEvent(B2bPgActivity b2bPgActivity, ViewEvent viewEvent) {
        Intrinsics.checkNotNullParameter(b2bPgActivity, "this$0");
        if (viewEvent instanceof ApiResponseEvent) {
            ApiResponse apiResponse = ((ApiResponseEvent) viewEvent).response;
            Logger.info("PgActivity", Intrinsics.stringPlus("handling api response: ", apiResponse), null);
            // API and parse failures finish immediately with RESULT_CANCELED and pass the error
            // text through finishWithError's key_error_result.
            if (apiResponse instanceof ApiErrorResponse) {
                b2bPgActivity.finishWithError("ERROR_B2B_API_RETURNED_ERROR", ((ApiErrorResponse) apiResponse).error);
                return;
            }
            if (apiResponse instanceof ParseErrorResponse) {
                b2bPgActivity.finishWithError("ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE", ((ParseErrorResponse) apiResponse).error);
                return;
            }
            if (apiResponse instanceof IntentResponse) {
                IntentResponse intentResponse = (IntentResponse) apiResponse;
                Uri uri = Uri.parse(intentResponse.url);
                String packageName = intentResponse.packageName;
                // A null or blank target package is reported as a failure event and an error
                // finish.
                if (packageName == null || StringUtils.isBlank(packageName)) {
                    B2bPgBaseViewModel baseViewModel = b2bPgActivity.viewModel;
                    if (baseViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
                        baseViewModel = null;
                    }
                    baseViewModel.sendIntentFailureEvent(uri == null ? null : uri.toString(), packageName, "TARGET_APP_PACKAGE_NAME_NULL");
                    Logger.info("PgActivity", "Target app package name is null", null);
                    b2bPgActivity.finishWithError("ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL", null);
                } else if (b2bPgActivity.deeplinkLaunched) {
                    Logger.info("PgActivity", "app intent was already launched", null);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Setting the package restricts the VIEW intent to the named UPI app instead of
                // letting the system offer a chooser.
                intent.setPackage(packageName);
                // Launching while the activity is finishing would start an app whose result nobody
                // receives, so that case is only logged.
                if (!b2bPgActivity.isFinishing()) {
                    // A null resolution means no activity in the given package handles this URI.
                    // That case is reported with the reason "INTENT_RESOLVE_ACTIVITY_NULL" and
                    // ends with an app-not-found error.
                    if (intent.resolveActivity(b2bPgActivity.getPackageManager()) == null) {
                        Logger.info("PgActivity", Intrinsics.stringPlus(packageName, " cannot resolve intent"), null);
                        B2bPgBaseViewModel resolveViewModel = b2bPgActivity.viewModel;
                        if (resolveViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
                            resolveViewModel = null;
                        }
                        resolveViewModel.sendIntentFailureEvent(uri == null ? null : uri.toString(), packageName, "INTENT_RESOLVE_ACTIVITY_NULL");
                        b2bPgActivity.finishWithError("ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME", null);
                        return;
                    }
                    String intentUri = uri == null ? null : uri.toString();
                    b2bPgActivity.getObjectFactory();
                    Context context = ObjectFactory.appContext;
                    // The merchant app id is the host application's package name from
                    // ObjectFactory.appContext, or "" when no context has been stored.
                    String merchantAppId = context == null ? null : context.getPackageName();
                    Map eventData = MapUtils.mapOf(PairFactory.create("intentUri", intentUri), PairFactory.create("targetPackageName", packageName), PairFactory.create("merchantAppId", merchantAppId != null ? merchantAppId : ""));
                    Intrinsics.checkNotNullParameter("B2B_PG_OPEN_APP_FOR_INTENT_SUCCESS", "eventName");
                    try {
                        EventBus eventBus = Services.getInstance().get(EventBus.class);
                        EventPayload createEvent = eventBus.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_SUCCESS");
                        if (eventData != null) {
                            for (Map.Entry entry : (Set<Map.Entry>) eventData.entrySet()) {
                                createEvent.put((String) entry.getKey(), entry.getValue());
                            }
                        }
                        eventBus.send(createEvent);
                    } catch (Exception e) {
                        Logger.error("EventDebug", "error in send event");
                    }
                    Logger.info("PgActivity", Intrinsics.stringPlus("starting app ", packageName), null);
                    // The flag is set right after the launch, so onSaveInstanceState persists it
                    // if the activity is destroyed while the UPI app is in front.
                    b2bPgActivity.resultLauncher.launch(intent);
                    b2bPgActivity.deeplinkLaunched = true;
                    return;
                }
                Logger.info("PgActivity", "activity is finishing, cannot launch intent", null);
                return;
            }
            // A collect flow needs no app or page here, so it logs an event and posts ViewState
            // "OK" with cancelled false. That ends the activity with RESULT_OK.
            if (Intrinsics.areEqual(apiResponse, CollectResponse.INSTANCE)) {
                B2bPgBaseViewModel collectViewModel = b2bPgActivity.viewModel;
                if (collectViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
                    collectViewModel = null;
                }
                Intrinsics.checkNotNullParameter("B2B_PG_HANDLE_COLLECT", "eventName");
                try {
                    EventBus eventBus = Services.getInstance().get(EventBus.class);
                    eventBus.send(eventBus.createEvent("B2B_PG_HANDLE_COLLECT"));
                } catch (Exception e) {
                    Logger.error("EventDebug", "error in send event");
                }
                collectViewModel.viewStateLiveData.postValue(new ViewState("OK", Boolean.FALSE, null));
                return;
            }
            if (apiResponse instanceof WebViewResponse) {
                WebViewResponse webViewResponse = (WebViewResponse) apiResponse;
                String url = webViewResponse.url;
                PayPageContext pageContext = webViewResponse.payPageContext;
                b2bPgActivity.getObjectFactory();
                Context context = ObjectFactory.appContext;
                String merchantAppId = context == null ? null : context.getPackageName();
                Intrinsics.checkNotNullParameter(url, "url");
                Map eventData = MapUtils.mapOf(PairFactory.create("url", url), PairFactory.create("merchantAppId", merchantAppId != null ? merchantAppId : ""));
                Intrinsics.checkNotNullParameter("B2B_PG_WEBVIEW_OPENING_STARTED", "eventName");
                try {
                    EventBus eventBus = Services.getInstance().get(EventBus.class);
                    EventPayload createEvent = eventBus.createEvent("B2B_PG_WEBVIEW_OPENING_STARTED");
                    if (eventData != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) eventData.entrySet()) {
                            createEvent.put((String) entry.getKey(), entry.getValue());
                        }
                    }
                    eventBus.send(createEvent);
                } catch (Exception e) {
                    Logger.error("EventDebug", "error in send event");
                }
                // A URL that is blank or fails isValidWebViewUrl is not loaded; the activity
                // finishes with an error and returns the URL as key_error_result.
                if (!StringUtils.isBlank(url) && B2bPgActivity.isValidWebViewUrl(url)) {
                    Logger.info("PgActivity", "opening in wv", null);
                    Intrinsics.checkNotNullParameter(url, "url");
                    Intrinsics.checkNotNullParameter(pageContext, "payPageContext");
                    // The spinner is hidden because the web page replaces the loading state.
                    b2bPgActivity.findViewById(Ids.progressBar).setVisibility(View.GONE);
                    b2bPgActivity.getObjectFactory();
                    // The pay-page context goes into ObjectFactory under "payPageContext", and the
                    // same factory is passed to the fragment as the "data_factory" parcelable, so
                    // the fragment can read it back.
                    ObjectFactory.put("payPageContext", pageContext);
                    FragmentTransaction transaction = b2bPgActivity.getSupportFragmentManager().beginTransaction();
                    int containerId = b2bPgActivity.findViewById(Ids.fragmentContainer).getId();
                    ObjectFactory objectFactory = b2bPgActivity.getObjectFactory();
                    Intrinsics.checkNotNullParameter(url, "url");
                    Intrinsics.checkNotNullParameter(objectFactory, "objectFactory");
                    Fragment fragment = new WebViewFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("URL", url);
                    arguments.putParcelable("data_factory", objectFactory);
                    fragment.setArguments(arguments);
                    // replace swaps out whatever fragment is already in the container, so a
                    // repeated WebViewResponse does not stack pages.
                    transaction.replace(containerId, fragment).commit();
                    return;
                } else {
                    b2bPgActivity.finishWithError("ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR", url);
                    return;
                }
            }
            return;
        }
        // cancelled TRUE maps to RESULT_CANCELED (0); FALSE or null maps to RESULT_OK (-1).
        if (viewEvent instanceof ViewState) {
            ViewState viewState = (ViewState) viewEvent;
            String result = viewState.result;
            Boolean cancelled = viewState.cancelled;
            Bundle extras = viewState.extras;
            Intent resultIntent = new Intent();
            // The transaction result always travels under "key_txn_result"; any extras from the
            // ViewState are merged in after it.
            resultIntent.putExtra("key_txn_result", result);
            if (extras != null) {
                resultIntent.putExtras(extras);
            }
            Logger.info("PgActivity", "exiting, was cancelled = " + cancelled + ", key_txn_result = " + result, null);
            if (Intrinsics.areEqual(cancelled, Boolean.TRUE)) {
                b2bPgActivity.finishWithResult(RESULT_CANCELED, resultIntent);
            } else {
                b2bPgActivity.finishWithResult(RESULT_OK, resultIntent);
            }
        }
    }

    /**
     * Shows or hides the progress bar from progressVisible; a null value leaves the current
     * visibility unchanged.
     */
    public static final void onProgressChanged(B2bPgActivity b2bPgActivity, Boolean bool) {
        Intrinsics.checkNotNullParameter(b2bPgActivity, "this$0");
        if (bool != null) {
            boolean visible = bool.booleanValue();
            View progressBar = b2bPgActivity.findViewById(Ids.progressBar);
            Intrinsics.checkNotNullExpressionValue(progressBar, "findViewById<ProgressBar>(R.id.progressBar)");
            Intrinsics.checkNotNullParameter(progressBar, "<this>");
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean isValidWebViewUrl(String url) {
        try {
            boolean valid = false;
            if (url != null && url.length() != 0) {
                String lowerCase = url.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                if (StringUtils.startsWith(lowerCase, "https://", false, 2, null)) {
                    // A malformed URL makes new URL throw; the catch below returns false for it.
                    String host = new URL(url).getHost();
                    Intrinsics.checkNotNullExpressionValue(host, "URL(openUrl).host");
                    if (StringUtils.endsWith(host, ".paygate.example", false, 2, null)) {
                        if (!StringUtils.contains(lowerCase, "javascript", false, 2, null)) {
                            valid = true;
                        }
                    }
                }
            }
            Logger.debug("PgActivity", url + " url validity result : " + valid);
            return valid;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Ends the activity with RESULT_CANCELED, putting the error code under "key_error_code" and
     * adding "key_error_result" only when a detail string is given.
     */
    public final void finishWithError(String errorCode, String errorResult) {
        Intent intent = new Intent();
        intent.putExtra("key_error_code", errorCode);
        if (errorResult != null) {
            intent.putExtra("key_error_result", errorResult);
        }
        finishWithResult(RESULT_CANCELED, intent);
    }

    /**
     * The view model is created once through B2bPgViewModelFactory with the intent extras, and
     * ViewModelProvider returns the same instance after a configuration change. The progress bar
     * is turned on before any work starts. Observers are attached last, and LiveData still
     * delivers any value that is already set.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_b2b_pg);
        if (this.viewModel == null) {
            ObjectFactory objectFactory = getObjectFactory();
            B2bPgViewModelFactory viewModelFactory = new B2bPgViewModelFactory(objectFactory, getIntent().getExtras());
            ViewModel createdViewModel = new ViewModelProvider(this, viewModelFactory).get(B2bPgV2ViewModel.class);
            Intrinsics.checkNotNullExpressionValue(createdViewModel, "ViewModelProvider(\n     \u2026gV2ViewModel::class.java]");
            this.viewModel = (B2bPgBaseViewModel) createdViewModel;
        }
        B2bPgBaseViewModel progressViewModel = null;
        String stringExtra = getIntent().getStringExtra("B2B_PG_Response");
        // Saved state wins over the launching intent for both the launch flag and the response
        // string. This keeps a response that arrived after launch instead of fetching it again.
        if (bundle != null) {
            this.deeplinkLaunched = bundle.getBoolean("deeplink_launched", false);
            stringExtra = bundle.getString("B2B_PG_Response", stringExtra);
        }
        B2bPgBaseViewModel baseViewModel = this.viewModel;
        if (baseViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
            baseViewModel = null;
        }
        baseViewModel.progressVisible.setValue(Boolean.TRUE);
        // Storing the string on the view model lets onSaveInstanceState write it back out later.
        baseViewModel.b2bResponse = stringExtra;
        // When the caller or saved state already supplied a response, it is parsed directly.
        // Otherwise a network fetch is started in the view model's scope on the IO dispatcher, and
        // its outcome arrives later on viewStateLiveData.
        if (!(stringExtra == null || StringUtils.isBlank(stringExtra))) {
            Logger.info("PgBaseVm", "PAY API response detected, not making API call", null);
            baseViewModel.handleResponse(stringExtra);
        } else {
            Logger.info("PgBaseVm", "starting PG API call", null);
            // This cast relies on viewModel being the B2bPgV2ViewModel created above.
            B2bPgV2ViewModel v2ViewModel = (B2bPgV2ViewModel) baseViewModel;
            Intrinsics.checkNotNullParameter("B2B_PG_API_CALL_STARTED", "eventName");
            try {
                EventBus eventBus = Services.getInstance().get(EventBus.class);
                eventBus.send(eventBus.createEvent("B2B_PG_API_CALL_STARTED"));
            } catch (Exception e) {
                Logger.error("EventDebug", "error in send event");
            }
            Builders.launch(v2ViewModel.scope, Dispatchers.getIO(), null, new FetchPgResponseBlock(v2ViewModel, null), 2, null);
        }
        B2bPgBaseViewModel eventViewModel = this.viewModel;
        if (eventViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
            eventViewModel = null;
        }
        // Both observers are bound to this activity's lifecycle, so they stop delivering when it
        // is destroyed and a recreated activity registers new ones.
        eventViewModel.viewStateLiveData.observe(this, value -> onViewEvent(this, value));
        B2bPgBaseViewModel currentViewModel = this.viewModel;
        if (currentViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
        } else {
            progressViewModel = currentViewModel;
        }
        progressViewModel.progressVisible.observe(this, value -> onProgressChanged(this, value));
    }

    /**
     * Saves the launch flag, and the response string only when it is non-blank, so onCreate can
     * resume without a second API call or a second app launch.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("deeplink_launched", this.deeplinkLaunched);
        B2bPgBaseViewModel baseViewModel = this.viewModel;
        if (baseViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
            baseViewModel = null;
        }
        String b2bResponse = baseViewModel.b2bResponse;
        if (!(b2bResponse == null || StringUtils.isBlank(b2bResponse))) {
            bundle.putString("B2B_PG_Response", b2bResponse);
        }
    }

    /**
     * Every exit path funnels through here. It logs the result code as a string, for example "0"
     * for RESULT_CANCELED, along with the extras text ("" when there are none). It then calls
     * setResult before finish, so the caller receives exactly this code and intent.
     */
    public final void finishWithResult(int resultCode, Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle extras = intent.getExtras();
        String extrasString = extras == null ? null : extras.toString();
        Map resultData = MapUtils.mapOf(PairFactory.create("resultCode", String.valueOf(resultCode)), PairFactory.create("intentExtras", extrasString == null ? "" : extrasString));
        Intrinsics.checkNotNullParameter("B2B_PG_MERCHANT_RESULT_SENT", "eventName");
        try {
            EventBus eventBus = Services.getInstance().get(EventBus.class);
            EventPayload createEvent = eventBus.createEvent("B2B_PG_MERCHANT_RESULT_SENT");
            if (resultData != null) {
                for (Map.Entry entry : (Set<Map.Entry>) resultData.entrySet()) {
                    createEvent.put((String) entry.getKey(), entry.getValue());
                }
            }
            eventBus.send(createEvent);
        } catch (Exception e) {
            Logger.error("EventDebug", "error in send event");
        }
        setResult(resultCode, intent);
        finish();
    }
}
