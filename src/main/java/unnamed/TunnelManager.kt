/*
 * Holds what TunnelVpnService needs to start and stop its tunnel. establish builds a TunnelRunner
 * from the interface settings and keeps its stopLatch so a caller can end it. It then runs the
 * runner on a thread named tunnel. A second establish while that thread is alive changes nothing
 * and returns true.
 */
package unnamed

import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import java.util.concurrent.CountDownLatch

/** TunnelVpnService's tunnel: its settings, and the worker thread that runs TunnelRunner until stopLatch. */
class TunnelManager(@JvmField val vpnService: TunnelVpnService) {
    @JvmField
    var workerThread: Thread? = null

    @JvmField
    var stopLatch: CountDownLatch? = null

    @JvmField
    var settings: VpnSettings? = null

    @JvmField
    val tunBuilder = TunBuilder()

    inner class TunBuilder {
        /** Starts the worker for these settings (once); it reports through sendStartBroadcast. */
        fun establish(tunAddress: String?, dnsServer: String?, udpgwAddress: String?, allowedApps: Array<String>?, disallowedApps: Array<String>?,
                      mtu: Int, ipv6Enabled: Boolean, routes: Array<String>?): Boolean {
            if (workerThread?.isAlive == true) return true
            val config = TunnelRunner.Config(tunAddress ?: "10.0.0.2", routes ?: arrayOf("0.0.0.0/0"), ipv6Enabled, "::/0", dnsServer != null)
            val tunnel = TunnelRunner.Tunnel(vpnService, dnsServer, udpgwAddress, allowedApps, disallowedApps, mtu)
            val runner = TunnelRunner(vpnService, config, tunnel)
            stopLatch = runner.stopLatch
            workerThread = Thread(PayloadRunnable(runner, 13), "tunnel").also { it.start() }
            return true
        }
    }
}
