/*
 * Serves status clients: it answers status and traffic queries from VpnStatus, and on register it
 * streams the current log back through a pipe while the caller reads.
 */
package unnamed

import android.os.ParcelFileDescriptor
import com.welrovio.vpn_status.IServiceStatus
import com.welrovio.vpn_status.IStatusCallbacks
import com.welrovio.vpn_status.VpnStatus
import de.blinkt.openvpn.core.OpenVPNStatusService
import kotlin.concurrent.thread

/** The status service's binder: registers callbacks and hands over the log, one line each, through a pipe. */
class ServiceStatusImpl : IServiceStatus.Stub() {
    override fun getStatusMessage(): String = VpnStatus.lastStatusMessage

    override fun getTrafficHistory() = VpnStatus.trafficHistory

    override fun register(callbacks: IStatusCallbacks?): ParcelFileDescriptor {
        if (callbacks != null) OpenVPNStatusService.c.register(callbacks)
        val (read, write) = ParcelFileDescriptor.createPipe()
        val items = VpnStatus.logItems()
        // Writing on a separate thread keeps register from blocking when the log exceeds the
        // pipe's buffer before the caller starts reading.
        thread {
            // Closing the write end through use gives the reader end-of-file after the last line.
            ParcelFileDescriptor.AutoCloseOutputStream(write).bufferedWriter().use { out ->
                items.forEach { out.write(it.message.replace('\n', ' ') + "\n") }
            }
        }
        return read
    }
}
