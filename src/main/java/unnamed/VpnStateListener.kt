package unnamed

import android.content.Intent

/** Told of VPN state changes by VpnStatus. */
interface VpnStateListener {
    fun onProfileUuidChanged(uuid: String)
    fun onStatusUpdate(state: String?, message: String?, resid: Int, level: ConnectionState?, intent: Intent?)
}
