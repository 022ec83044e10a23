/*
 * A final view event with the merchant's result text, a cancelled flag and extras.
 */
package state;

import android.os.Bundle;

/** The end of a payment: the result for the merchant app, whether it was cancelled, and extras. */
public final class ViewState implements ViewEvent {
    public final String result;
    /**
     * A Boolean, so it may be null as well as true or false.
     */
    public final Boolean cancelled;
    public final Bundle extras;

    public ViewState(String result, Boolean cancelled, Bundle extras) {
        this.result = result;
        this.cancelled = cancelled;
        this.extras = extras;
    }
}
