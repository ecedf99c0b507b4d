/*
 * One tunnel run. running, restartRequested and stopLatch are shared state for the worker, and
 * Config carries addresses and routes. Tunnel.start builds a VPN interface from the service's
 * Builder and hands its descriptor to tun2socks. stop tears both down, and restart repeats the
 * last start.
 */
package unnamed

import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor
import java.net.InetAddress
import com.welrovio.openssh.tunnel.vpn.TunnelState
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.VpnStatus
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import tun2socks.Tun2socks

/** The tunnel worker's state (PayloadRunnable case 13): start the tunnel, wait for stopLatch, stop. */
class TunnelRunner(@JvmField val service: TunnelVpnService, @JvmField val config: Config, @JvmField val tunnel: Tunnel) {
    @JvmField
    val running = AtomicBoolean(false)

    @JvmField
    val restartRequested = AtomicBoolean(false)

    @JvmField
    val stopLatch = CountDownLatch(1)

    class Config(val vpnIpAddress: String, val vpnRoutes: Array<String>, val ipv6Enabled: Boolean, val vpnRouteIPv6: String, val useDns: Boolean)

    /** The VPN interface and the tun2socks engine that carries it to the SOCKS5 server of the settings. */
    class Tunnel(private val service: TunnelVpnService, private val dns: String?, private val udpgw: String?,
                 private val allowedApps: Array<String>?, private val disallowedApps: Array<String>?, private val mtu: Int) {
        private var vpnInterface: ParcelFileDescriptor? = null
        private var lastStart: (() -> Boolean)? = null

        /** false when the VPN interface cannot be made (not prepared or revoked) or the engine refuses it. */
        fun start(vpnIpAddress: String, vpnRoutes: Array<String>, ipv6Enabled: Boolean, vpnRouteIPv6: String, useDns: Boolean): Boolean {
            // Saved first, so restart repeats these exact arguments even if this attempt fails.
            lastStart = { start(vpnIpAddress, vpnRoutes, ipv6Enabled, vpnRouteIPv6, useDns) }
            val builder = service.Builder().setSession(service.notificationTitle ?: "VPN").setMtu(if (mtu > 0) mtu else 1500)
                .addAddress(ip(vpnIpAddress), vpnIpAddress.substringAfter('/', "24").toInt())
            // A route without a prefix gets /32, a single host.
            vpnRoutes.forEach { builder.addRoute(ip(it), it.substringAfter('/', "32").toInt()) }
            if (ipv6Enabled) builder.addAddress(ip("fd00::2"), 126).addRoute(ip(vpnRouteIPv6), vpnRouteIPv6.substringAfter('/').toInt())
            if (useDns) dns?.split(',')?.forEach { builder.addDnsServer(ip(it)) }
            // An uninstalled package is logged and skips the rest of both lists; the interface is
            // still built.
            try {
                allowedApps?.forEach { builder.addAllowedApplication(it) }
                disallowedApps?.forEach { builder.addDisallowedApplication(it) }
            } catch (e: PackageManager.NameNotFoundException) {
                VpnStatus.logInfo("App not installed: " + e.message)
            }
            // establish gives null when the app is not prepared as a VPN or was revoked.
            val fd = builder.establish() ?: return false
            vpnInterface = fd
            val socks = service.tunnel.settings?.serverHost
            // On engine failure, stop closes the new interface, so no half-started tunnel remains.
            if (!Tun2socks.start(fd.fd, if (mtu > 0) mtu else 1500, socks, udpgw)) {
                VpnStatus.logError("tun2socks: SOCKS5 server $socks does not answer")
                stop()
                return false
            }
            return true
        }

        // Only the part before the slash is parsed; a literal address needs no DNS lookup.
        private fun ip(cidr: String) = InetAddress.getByName(cidr.substringBefore('/'))

        fun restart() {
            stop()
            lastStart?.invoke()
        }

        fun stop() {
            Tun2socks.stop()
            runCatching { vpnInterface?.close() }
            vpnInterface = null
        }
    }
}

/** Tells the app whether the tunnel came up (the start broadcast) and keeps TunnelState in step. */
fun TunnelVpnService.onTunnelStateChanged(up: Boolean) {
    TunnelState.getInstance().running = up
    VpnStatus.logInfo(if (up) "VPN tunnel started" else "VPN tunnel failed to start")
    sendStartBroadcast(up)
}
