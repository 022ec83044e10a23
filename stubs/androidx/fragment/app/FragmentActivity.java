// Stand-in for androidx's FragmentActivity: an activity with a fragment manager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    /** The activity's fragment manager. */
    public final FragmentManager getSupportFragmentManager() {
        // Returns a new manager on every call, whereas androidx keeps one per activity.
        return new FragmentManager(this);
    }
}
