// Stand-in for androidx's FragmentManager: begins transactions on its activity.
package androidx.fragment.app;

import android.app.Activity;

public final class FragmentManager {
    private final Activity activity;

    FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /** Begins a transaction. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(activity);
    }
}
