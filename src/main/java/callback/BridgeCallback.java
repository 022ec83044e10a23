package callback;

/** What NativeBridge reports to: the activity that shows the payment page. */
public interface BridgeCallback {
}
