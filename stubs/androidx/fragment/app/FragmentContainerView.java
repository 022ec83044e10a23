// Stand-in for androidx's FragmentContainerView: the layout's container that a fragment's view goes into.
package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class FragmentContainerView extends FrameLayout {
    public FragmentContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
