/*
 * On each configuration change, passes the activity and the result of layoutTracker.e(activity) to
 * the e listener, skipping the call when that listener is null.
 */
package unnamed

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.res.Configuration
import androidx.window.layout.a

class WindowLayoutConfigListener(
    private val layoutTracker: a, private val activity: Activity
) : ComponentCallbacks {

    override fun onConfigurationChanged(newConfig: Configuration) {
        layoutTracker.e?.onLayoutInfoChanged(activity, layoutTracker.e(activity))
    }

    override fun onLowMemory() {
        // No-op
    }
}
