/*
 * BaseActivity's launchers each map their request code to one callback.
 */
package activityresult;

import android.content.Intent;

/** Starts an activity whose result goes to the callback it was registered with. */
public interface ActivityResultLauncher {
    void launch(Intent intent);
}
