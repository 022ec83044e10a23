/*
 * Adds the launch extras and a scope object to the base view model; FetchPgResponseBlock reads
 * B2B_PG_Request from the extras.
 */
package viewmodel;

import android.os.Bundle;

import core.ObjectFactory;

/** The view model of B2bPgActivity: it also calls the PG API when no PAY response came in. */
public final class B2bPgV2ViewModel extends B2bPgBaseViewModel {
    /** What the work launched for this view model belongs to. */
    public final Object scope = this;
    /** The launch intent's extras; B2B_PG_Request is the PAY request. */
    public final Bundle extras;

    public B2bPgV2ViewModel(ObjectFactory objectFactory, Bundle extras) {
        super(objectFactory);
        // The extras may be null; FetchPgResponseBlock then sends a null request.
        this.extras = extras;
    }
}
