package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.welrovio.vpn_status.VpnStatus
import de.blinkt.openvpn.core.OpenVPNService

/**
 * The OpenVPN service's device-state receiver (DispatchRunnable registers it for connectivity
 * and screen broadcasts and as a VpnStatus state listener): keeps the user's pause
 * and the last VPN level, and logs network changes while a VPN runs.
 */
open class DeviceStateReceiver : BroadcastReceiver(), VpnStateListener {
    @JvmField
    var service: OpenVPNService? = null

    @JvmField
    var userPaused = false

    @JvmField
    var level: ConnectionState? = null

    fun attach(service: OpenVPNService) {
        this.service = service
    }

    fun setUserPaused(paused: Boolean) {
        userPaused = paused
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "android.net.conn.CONNECTIVITY_CHANGE" || level == null || level == ConnectionState.NOT_CONNECTED) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        VpnStatus.logInfo("Network: " + (cm.activeNetworkInfo?.takeIf { it.isConnected }?.typeName ?: "not connected"))
    }

    override fun onProfileUuidChanged(uuid: String) = Unit

    override fun onStatusUpdate(state: String?, message: String?, resid: Int, level: ConnectionState?, intent: Intent?) {
        this.level = level
    }
}
