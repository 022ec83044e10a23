/*
 * Exposes the payment screen's view ids from the SDK's R class as constants.
 */
package resources;

import com.valdano.intent.sdk.R;

/** The ids of the payment screen's views. */
public final class Ids {
    public static final int progressBar = R.id.progressBar;
    public static final int fragmentContainer = R.id.fragmentContainer;

    private Ids() {
    }
}
