/*
 * Handles a toggle on the home screen, with mode choosing the effect. Mode 0 stores the
 * pro-service choice, enables credentials to match, rebuilds the power menu and persists the flag
 * under "isProService". Any other mode only repopulates the network spinner.
 */
package unnamed

import android.widget.CompoundButton
import com.welrovio.anjvpn.presentation.HomeActivity

class HomeCheckListener(
    val activity: HomeActivity,
    val mode: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val defaultServerType = HomeActivity.DEFAULT_SERVER_TYPE
                activity.proService = isChecked
                activity.setCredentialsEnabled(isChecked)
                activity.buildPowerMenu()
                activity.kvStore.putBoolean("isProService", isChecked)
            }
            else -> {
                val defaultServerType = HomeActivity.DEFAULT_SERVER_TYPE
                activity.populateNetworkSpinner()
            }
        }
    }
}
