/*
 * Receives status callbacks on the service side and forwards each call unchanged to the matching
 * VpnStatus update, so remote events appear as local status.
 */
package unnamed

import android.content.Intent
import com.welrovio.vpn_status.IStatusCallbacks
import com.welrovio.vpn_status.StatusUpdate
import com.welrovio.vpn_status.VpnStatus

/** Receives the status callbacks and hands them to VpnStatus. */
class StatusCallbackHandler : IStatusCallbacks.Stub() {
    /**
     * Nullable arguments pass straight through without checks.
     */
    override fun onStateChanged(state: String?, message: String?, resId: Int, level: ConnectionState?, intent: Intent?) =
        VpnStatus.updateState(state, message, resId, level, intent)

    override fun onByteCount(inBytes: Long, outBytes: Long) = VpnStatus.updateByteCount(inBytes, outBytes)

    override fun onLogMessage(message: String?) = VpnStatus.logInfo(message)

    override fun onStatusUpdate(update: StatusUpdate?) = VpnStatus.updateStatus(update)
}
