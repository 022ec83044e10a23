// Stand-in for androidx's Fragment (served only as an AAR that needs Android's Gradle plugin): the members this SDK calls.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike androidx, setArguments here never throws once the fragment's state is saved.
 */
public class Fragment {
    Activity activity;
    private Bundle arguments;

    /** Sets the fragment's arguments. */
    public final void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Activity getActivity() {
        return activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
