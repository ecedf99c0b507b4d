package unnamed

import android.content.Context
import android.content.Intent
import de.blinkt.openvpn.core.OpenVPNService

/** Starts the OpenVPN service; mode 4 runs the profile ConfigUtil just stored (ProfileManager's last profile). */
class ProfileStarter(val context: Context, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            4 -> context.startService(Intent(context, OpenVPNService::class.java))
        }
    }
}
