/*
 * Passes the activity and CaocConfig to CustomActivityOnCrash. Mode 0 restarts the app, and every
 * other mode, not only 1, closes it.
 */
package unnamed

import android.app.Activity
import android.view.View
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig

/** The crash screen's buttons: mode 0 restarts the app, 1 closes it. */
class CrashActionListener(val activity: Activity, val config: CaocConfig, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> CustomActivityOnCrash.restartApplication(activity, config)
            else -> CustomActivityOnCrash.closeApplication(activity, config)
        }
    }
}
