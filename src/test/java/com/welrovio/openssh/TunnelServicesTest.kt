/*
 * Drives the app's tunnel services under Robolectric: TunnelVpnService, OpenSSHService,
 * HysteriaService, V2RayVpnService, DnsttService, TimerService and PingService. Each is started
 * through a ServiceController. Results are read from the VpnStatus log, the local start broadcast,
 * the states VpnStatus reports to listeners, and the services the shadow application records as
 * started or stopped. Work done on service threads is awaited with waitFor, which polls a
 * condition while running the main looper's pending posts. setUp empties the shared VpnStatus log
 * and DataHolder extras, so checks on them see only what the current test produced.
 */
package com.welrovio.openssh

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mmkv.MMKV
import com.v2ray.ang.service.V2RayVpnService
import com.welrovio.common.service.PingService
import com.welrovio.common.service.TimerService
import com.welrovio.common.tunnel.DnsttService
import com.welrovio.hysteria.MainReceiver
import com.welrovio.hysteria.core.HysteriaService
import com.welrovio.openssh.tunnel.vpn.TunnelState
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.DataHolder
import com.welrovio.vpn_status.TrafficData
import com.welrovio.vpn_status.VpnStatus
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import unnamed.ConnectionState
import unnamed.SshTransport
import unnamed.TetherStatusListener
import unnamed.VpnConnectionManager
import unnamed.VpnSettings
import unnamed.VpnStateListener
import unnamed.onTunnelStateChanged
import unnamed.settingsPreferences

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TunnelServicesTest {
    /**
     * A getter rather than a stored value, so every use returns the application Robolectric made
     * for the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        MMKV.m(app)
        // The log is static and outlives a test; emptying it lets checks such as logs().last or
        // containsAll see only lines written by this test's services.
        VpnStatus.clearLog()
        DataHolder.extras = null
    }

    /**
     * Messages in the order VpnStatus holds them; waitFor also puts them in its timeout error to
     * show how far a service got.
     */
    private fun logs() = VpnStatus.logItems().map { it.message }

    /**
     * Polls check every 50 ms and fails after 10 seconds, so a hung service fails the test instead
     * of blocking it.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            // Robolectric runs posts to the main looper only when the test idles it, so without
            // this a broadcast or handler posted from a service thread would never run and the
            // check would never turn true.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; log: ${logs()}")
            Thread.sleep(50)
        }
    }

    /**
     * Records the success flag of each local tunnelVpnStartBroadcast in arrival order; a broadcast
     * without the extra counts as true, so only an explicit false marks a failed start.
     */
    private fun startResults(): MutableList<Boolean> = mutableListOf<Boolean>().also { results ->
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                results.add(intent.getBooleanExtra("tunnelVpnStartSuccessExtra", true))
            }
        }, IntentFilter("tunnelVpnStartBroadcast"))
    }

    @Test
    fun tunnelVpnServiceReportsAFailedStartAndARevoke() {
        val results = startResults()
        // No vpnSettings extra is given, so the service must report exactly one failed start,
        // delivered once the looper is idled.
        Robolectric.buildService(TunnelVpnService::class.java, Intent()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), results)

        val socks = ServerSocket(0)
        // A one-shot SOCKS5 peer: it reads three bytes of the client's greeting, replies 5, 0 (the
        // SOCKS5 answer choosing no authentication), then closes the socket.
        thread { socks.accept().use { it.getInputStream().read(ByteArray(3)); it.getOutputStream().write(byteArrayOf(5, 0)) } }
        // The first argument points the tunnel at the one-shot SOCKS5 peer above.
        val settings = VpnSettings("127.0.0.1:${socks.localPort}", "127.0.0.1", "10.0.0.2/24", null, null, null, 1500, false, arrayOf("0.0.0.0/0"))
        val controller = Robolectric.buildService(TunnelVpnService::class.java, Intent().putExtra("vpnSettings", settings)).create().startCommand(0, 1)
        waitFor("start broadcast") { results.size == 2 }
        // The flag from the second broadcast must agree with TunnelState's running flag, whichever
        // way the start went on this host.
        assertEquals(results[1], TunnelState.getInstance().running)
        var revoked = false
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { revoked = true }
        }, IntentFilter("tunnelVpnDisconnectBroadcast"))
        // onRevoke must send tunnelVpnDisconnectBroadcast and make the service stop itself; idling
        // delivers the broadcast before the check.
        controller.get().onRevoke()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(revoked && shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun openSshServiceLogsAFailedConnectionAndStopsCleanly() {
        // Binding port 0 and closing at once gives a port that is very likely unused, so the SSH
        // connection attempt is refused.
        val port = ServerSocket(0).use { it.localPort }
        val intent = Intent().putExtra("server", "127.0.0.1").putExtra("serverPort", port)
            .putExtra("username", "user").putExtra("password", "secret")
        val controller = Robolectric.buildService(OpenSSHService::class.java, intent).create().startCommand(0, 1)
        // The failure is logged off the main thread, so the test polls for the line.
        waitFor("ssh failure") { logs().any { it.startsWith("SSH: SSH connection to 127.0.0.1:$port failed") } }
        controller.destroy()
        assertTrue(logs().containsAll(listOf("SSH service started", "SSH service stopped")))
    }

    @Test
    @Config(shadows = [ShadowVpnBuilder::class])
    fun hysteriaStartsRestartsAndStopsOnMainReceiverBroadcasts() {
        // Port 0 in socks5.listen lets the listener take any free port; the log line then names
        // the bound address.
        val conf = """{"server":"127.0.0.1:4433","socks5":{"listen":"127.0.0.1:0"}}"""
        val controller = Robolectric.buildService(HysteriaService::class.java, Intent().putExtra("hysteriaConf", conf)).create().startCommand(0, 1)
        // Checked right after startCommand, so Hysteria must open its SOCKS5 listener before
        // startCommand returns.
        assertTrue(logs().any { it.startsWith("Hysteria: SOCKS5 proxy on 127.0.0.1:") })
        // Hysteria must have started TunnelVpnService; that recorded Intent is reused to create
        // the service with whatever extras Hysteria put in it.
        val vpn = shadowOf(app).nextStartedService
        assertEquals(TunnelVpnService::class.java.name, vpn.component?.className)
        val tunnel = Robolectric.buildService(TunnelVpnService::class.java, vpn).create().startCommand(0, 1)
        waitFor("tunnel on Hysteria's SOCKS5 proxy") { TunnelState.getInstance().running }
        // MainReceiver is called directly rather than through a sent broadcast, so it needs no
        // registration; idling lets what it posts run.
        MainReceiver().onReceive(app, Intent("tunnelServiceRestart"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(logs().contains("Hysteria: restarting"))
        MainReceiver().onReceive(app, Intent("tunnelServiceStop"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        tunnel.destroy()
    }

    @Test
    fun v2rayRefusesAConfigWithoutAServer() {
        // A vmess outbound with an empty vnext list names no server.
        val conf = """{"inbounds":[{"port":0,"protocol":"socks"}],"outbounds":[{"protocol":"vmess","settings":{"vnext":[]}}]}"""
        val controller = Robolectric.buildService(V2RayVpnService::class.java, Intent().putExtra("v2rayConfig", conf)).create().startCommand(0, 1)
        assertTrue(logs().contains("V2Ray: config: outbound server is required"))
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // Refusing the config must happen before any other service is started.
        assertNull(shadowOf(app).nextStartedService)
    }

    /**
     * Shared by the tests below; port 0 lets each start bind a new free port.
     */
    private val hysteriaConf = """{"server":"127.0.0.1:4433","socks5":{"listen":"127.0.0.1:0"}}"""

    /** The states VpnStatus tells its listeners from now on. */
    private fun levels() = mutableListOf<ConnectionState?>().also { seen ->
        VpnStatus.addListener(object : VpnStateListener {
            override fun onProfileUuidChanged(uuid: String) = Unit
            override fun onStatusUpdate(state: String?, message: String?, resid: Int, level: ConnectionState?, intent: Intent?) {
                seen.add(level)
            }
        })
        // Cleared after adding because addListener reports the current state at once, as
        // VpnStatusTest shows, which would otherwise head the list.
        seen.clear()
    }

    /** Hysteria with the TunnelVpnService it started, whose VPN came up. */
    private fun connectedHysteria(): ServiceController<HysteriaService> {
        val hysteria = Robolectric.buildService(HysteriaService::class.java, Intent().putExtra("hysteriaConf", hysteriaConf)).create().startCommand(0, 1)
        // Forgets the TunnelVpnService start, so the caller's nextStartedService sees only later
        // starts such as PingService.
        shadowOf(app).clearStartedServices()
        // A bare TunnelVpnService reports the tunnel as up without establishing a VPN; idling lets
        // listeners see CONNECTED.
        Robolectric.buildService(TunnelVpnService::class.java).create().get().onTunnelStateChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        return hysteria
    }

    @Test
    fun tunnelsReportConnectingThenNotConnectedWhenTheVpnFails() {
        val levels = levels()
        val hysteria = Robolectric.buildService(HysteriaService::class.java, Intent().putExtra("hysteriaConf", hysteriaConf)).create().startCommand(0, 1)
        // Without ShadowVpnBuilder the VPN cannot be established, so the tunnel start fails and
        // Hysteria must stop itself.
        Robolectric.buildService(TunnelVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitFor("failed VPN start") { shadowOf(hysteria.get()).isStoppedBySelf }
        hysteria.destroy()
        val port = ServerSocket(0).use { it.localPort }
        // The public key is 64 hex digits of repeated "ab", and the resolver port is one just
        // freed.
        val cmd = "-udp 127.0.0.1:53 -pubkey ${"ab".repeat(32)} t.example.com 127.0.0.1:$port"
        Robolectric.buildService(DnsttService::class.java, Intent().putExtra("cmd", cmd)).create().startCommand(0, 1).destroy()
        // The pair twice: Hysteria's CONNECTING then NOT_CONNECTED, followed by the same pair from
        // Dnstt.
        assertEquals(listOf(ConnectionState.CONNECTING, ConnectionState.NOT_CONNECTED).let { it + it }, levels)
        assertEquals("Disconnected", VpnStatus.stateText(app))
    }

    @Test
    fun trafficIsSampledWhileATunnelIsConnected() {
        val levels = levels()
        val counts = mutableListOf<Long>()
        VpnStatus.addTetherStatusListener(object : TetherStatusListener {
            override fun updateTetherStatus(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) { counts.add(bytesIn) }
        })
        val hysteria = connectedHysteria()
        // distinct() because a state may be reported more than once.
        assertEquals(listOf(ConnectionState.CONNECTING, ConnectionState.CONNECTED), levels.distinct())
        // A byte count arrives only if traffic is sampled while connected.
        waitFor("byte count") { counts.isNotEmpty() }
        hysteria.destroy()
        // Destroying the connected service must leave no sampling timer behind.
        assertNull(TrafficData.timer)
    }

    @Test
    fun pingRunsWhileATunnelIsConnectedAndEndsWithIt() {
        // Set before connecting so the PingService started on CONNECTED pings loopback.
        MMKV.defaultMMKV().encode("pingHost", "127.0.0.1")
        val hysteria = connectedHysteria()
        val start = shadowOf(app).nextStartedService
        assertEquals(PingService::class.java.name, start.component?.className)
        val ping = Robolectric.buildService(PingService::class.java, start).create().startCommand(0, 1)
        waitFor("ping") { logs().any { it.startsWith("Ping 127.0.0.1 took ") } }
        hysteria.destroy()
        // Drains every stopped-service record, since destroying Hysteria may stop other services
        // too; PingService only has to be among them.
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.map { it.component?.className }.toList()
        assertTrue(stopped.toString(), stopped.contains(PingService::class.java.name))
        ping.destroy()
        // Waits up to 15 seconds for the ping job to end so its last log line is written before
        // the check; job!! relies on the service having started it.
        runBlocking { withTimeout(15_000) { ping.get().job!!.join() } }
        assertEquals("Pinger service stopped", logs().last { it.startsWith("Ping") })
    }

    @Test
    fun stopBroadcastOfTheTimerStopsSshAndOpenVpn() {
        val port = ServerSocket(0).use { it.localPort }
        val ssh = Robolectric.buildService(OpenSSHService::class.java, Intent().putExtra("server", "127.0.0.1").putExtra("serverPort", port)).create().startCommand(0, 1)
        ProfileManager.d = VpnProfile()
        val openVpn = Robolectric.buildService(OpenVPNService::class.java, Intent()).create().startCommand(0, 1)
        assertNotNull(openVpn.get().m)
        // A short userTime lets TimerService reach its stop broadcast well inside waitFor's 10
        // seconds.
        MMKV.p("SETTING").encode("userTime", 50L)
        val timer = Robolectric.buildService(TimerService::class.java, Intent()).create().startCommand(0, 1)
        waitFor("stop broadcast") { shadowOf(ssh.get()).isStoppedBySelf && shadowOf(openVpn.get()).isStoppedBySelf }
        listOf(ssh, openVpn, timer).forEach { it.destroy() }
        // Reset to null so no later test starts with this profile set.
        ProfileManager.d = null
    }

    @Test
    fun dnsForwardingGivesTheVpnTheDnsServersOfSettings() {
        MMKV.defaultMMKV().apply { encode("primaryDns", "8.8.8.8"); encode("secondaryDns", "8.8.4.4") }
        // Each call starts and destroys Hysteria under the given dnsForward and reads dnsServer
        // from the TunnelVpnService Intent that Hysteria started.
        fun dns(forward: Boolean): String? {
            app.settingsPreferences().edit().putBoolean("dnsForward", forward).commit()
            Robolectric.buildService(HysteriaService::class.java, Intent().putExtra("hysteriaConf", hysteriaConf)).create().startCommand(0, 1).destroy()
            return shadowOf(app).nextStartedService.getParcelableExtra<VpnSettings>("vpnSettings")!!.dnsServer
        }
        assertEquals("1.1.1.1", dns(false))
        assertEquals("8.8.8.8,8.8.4.4", dns(true))
    }

    @Test
    fun udpForwardingSendsUdpToTheServersOrTheStoredUdpgw() {
        val ssh = Robolectric.buildService(OpenSSHService::class.java).create().get()
        // One manager: its SOCKS5 port is bound once, as a closed one may not be free again at once.
        val bundle = Bundle()
        val manager = VpnConnectionManager(ssh, bundle)
        // Each call stores udpForward and the app's udpResolver, sets the server's udpResolver in
        // the shared bundle, and reads udpgwAddress from the TunnelVpnService Intent that
        // onConnected starts.
        fun udpgw(forward: Boolean, serverUdpgw: String?): String? {
            app.settingsPreferences().edit().putBoolean("udpForward", forward).putString("udpResolver", "127.0.0.1:7400").commit()
            bundle.putString("udpResolver", serverUdpgw)
            manager.onConnected(SshTransport("127.0.0.1", 22, "", "", null))
            return shadowOf(app).nextStartedService.getParcelableExtra<VpnSettings>("vpnSettings")!!.udpgwAddress
        }
        assertNull(udpgw(false, "127.0.0.1:7500"))
        assertEquals("127.0.0.1:7400", udpgw(true, null))
        assertEquals("127.0.0.1:7500", udpgw(true, "127.0.0.1:7500"))
        // Releases the SOCKS5 port the one manager bound.
        manager.stop()
    }

    @Test
    fun vibratesWhenTheVpnConnectsUnlessSettingsTurnItOff() {
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java)!!.apply { cancel() }) // its state outlives a test
        app.settingsPreferences().edit().putBoolean("vibrate", false).commit()
        connectedHysteria().destroy()
        // vibrate is read when the tunnel connects, so each connectedHysteria call sees the value
        // committed just before it.
        assertFalse(vibrator.isVibrating)
        app.settingsPreferences().edit().putBoolean("vibrate", true).commit()
        connectedHysteria().destroy()
        assertTrue(vibrator.isVibrating)
    }
}
