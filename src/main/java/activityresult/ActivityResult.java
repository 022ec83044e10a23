/*
 * Holds one finished activity's result code and returned intent, as the launchers' callbacks
 * receive them; both are fixed when it is made.
 */
package activityresult;

import android.content.Intent;

/** The result that a started activity returned. */
public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
