/*
 * Declares what the bridge calls need from the hosting activity; BaseActivity implements it.
 */
package payment;

import core.ObjectFactory;

/** What the payment page's bridge calls need from the activity. */
public interface PaymentCallbacks {
    /** Runs the page's JS callback with the error, context and response, on the main thread. */
    void sendCallback(String callback, String error, Object unused, String context, String response);

    /** Opens the app for the intent URL and reports its answer to the page's callback. */
    void launchIntent(String context, String intentUrl, String targetPackageName, String callback);

    /**
     * BaseActivity returns one factory per activity, made on the first call.
     */
    ObjectFactory getObjectFactory();
}
