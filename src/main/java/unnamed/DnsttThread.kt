/*
 * Runs one dnstt client on its own thread. run splits the bundle's cmd on whitespace into
 * arguments, starts the client and blocks until it returns, while interrupt closes the client so a
 * blocked run can end.
 */
package unnamed

import android.os.Bundle
import com.bamsoftware.dnstt.DnsttClient
import com.welrovio.common.tunnel.DnsttOnLineListener
import com.welrovio.common.tunnel.DnsttService
import com.welrovio.vpn_status.VpnStatus

/** Runs the dnstt client with the bundle's "cmd" and hands its output lines to DnsttOnLineListener. */
class DnsttThread(private val service: DnsttService, private val bundle: Bundle) : Thread("dnstt") {
    private var client: DnsttClient? = null

    override fun run() {
        // A missing cmd becomes an empty string, which split turns into one empty argument.
        val args = bundle.getString("cmd").orEmpty().trim().split(Regex("\\s+")).toTypedArray()
        val listener = DnsttOnLineListener()
        val engine = DnsttClient(args) { line -> runCatching { listener.onLine(line) } }
        client = engine
        if (isInterrupted) return
        val status = engine.run()
        // A nonzero status after an interrupt counts as a requested stop and is not reported.
        if (status != 0 && !isInterrupted) {
            VpnStatus.logError("Dnstt: client ended with status $status")
            service.stopSelf()
        }
    }

    override fun interrupt() {
        client?.close()
        super.interrupt()
    }
}
