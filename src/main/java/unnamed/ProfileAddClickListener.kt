/*
 * Dialog button handler for LogFragment. In mode 2 it stores the given profile in
 * ProfileManager.d, then starts the OpenVPN service through ProfileStarter mode 4. Other modes do
 * nothing.
 */
package unnamed

import android.content.DialogInterface
import com.welrovio.anjvpn.presentation.log.LogFragment
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ProfileManager

/** Mode 2: the imported-profile dialog's OK starts the profile the way ConfigUtil does. */
class ProfileAddClickListener(private val fragment: LogFragment, private val profile: VpnProfile?, private val mode: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            2 -> {
                ProfileManager.d = profile
                ProfileStarter(fragment.requireContext(), 4).run()
            }
        }
    }
}
