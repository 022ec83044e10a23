// Stand-in for androidx's FragmentTransaction: replaces a container's content with a fragment's view.
package androidx.fragment.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class FragmentTransaction {
    private final Activity activity;
    private int containerId;
    private Fragment fragment;

    FragmentTransaction(Activity activity) {
        this.activity = activity;
    }

    /** Replaces what the container shows with the fragment. */
    public FragmentTransaction replace(int containerId, Fragment fragment) {
        this.containerId = containerId;
        this.fragment = fragment;
        return this;
    }

    /** Commits: the fragment's view is shown in the container. */
    public void commit() {
        // Runs at once, unlike androidx, where commit only schedules the transaction for the main
        // thread.
        ViewGroup container = activity.findViewById(containerId);
        fragment.activity = activity;
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        container.removeAllViews();
        if (view != null) {
            container.addView(view);
        }
    }
}
