package com.welrovio.openssh

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mmkv.MMKV
import com.v2ray.ang.service.V2RayVpnService
import com.welrovio.hysteria.MainReceiver
import com.welrovio.hysteria.core.HysteriaService
import com.welrovio.openssh.tunnel.vpn.TunnelState
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.DataHolder
import com.welrovio.vpn_status.VpnStatus
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.VpnSettings

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TunnelServicesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        MMKV.m(app)
        VpnStatus.d()
        DataHolder.extras = null
    }

    private fun logs() = VpnStatus.logItems().map { it.message }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; log: ${logs()}")
            Thread.sleep(50)
        }
    }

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
        Robolectric.buildService(TunnelVpnService::class.java, Intent()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), results)

        val socks = ServerSocket(0)
        thread { socks.accept().use { it.getInputStream().read(ByteArray(3)); it.getOutputStream().write(byteArrayOf(5, 0)) } }
        val settings = VpnSettings("127.0.0.1:${socks.localPort}", "127.0.0.1", "10.0.0.2/24", null, null, null, 1500, false, arrayOf("0.0.0.0/0"))
        val controller = Robolectric.buildService(TunnelVpnService::class.java, Intent().putExtra("vpnSettings", settings)).create().startCommand(0, 1)
        waitFor("start broadcast") { results.size == 2 }
        assertEquals(results[1], TunnelState.getInstance().running)
        var revoked = false
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { revoked = true }
        }, IntentFilter("tunnelVpnDisconnectBroadcast"))
        controller.get().onRevoke()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(revoked && shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun openSshServiceLogsAFailedConnectionAndStopsCleanly() {
        val port = ServerSocket(0).use { it.localPort }
        val intent = Intent().putExtra("server", "127.0.0.1").putExtra("serverPort", port)
            .putExtra("username", "user").putExtra("password", "secret")
        val controller = Robolectric.buildService(OpenSSHService::class.java, intent).create().startCommand(0, 1)
        waitFor("ssh failure") { logs().any { it.startsWith("SSH: SSH connection to 127.0.0.1:$port failed") } }
        controller.destroy()
        assertTrue(logs().containsAll(listOf("SSH service started", "SSH service stopped")))
    }

    @Test
    @Config(shadows = [ShadowVpnBuilder::class])
    fun hysteriaStartsRestartsAndStopsOnMainReceiverBroadcasts() {
        val conf = """{"server":"127.0.0.1:4433","socks5":{"listen":"127.0.0.1:0"}}"""
        val controller = Robolectric.buildService(HysteriaService::class.java, Intent().putExtra("hysteriaConf", conf)).create().startCommand(0, 1)
        assertTrue(logs().any { it.startsWith("Hysteria: SOCKS5 proxy on 127.0.0.1:") })
        val vpn = shadowOf(app).nextStartedService
        assertEquals(TunnelVpnService::class.java.name, vpn.component?.className)
        val tunnel = Robolectric.buildService(TunnelVpnService::class.java, vpn).create().startCommand(0, 1)
        waitFor("tunnel on Hysteria's SOCKS5 proxy") { TunnelState.getInstance().running }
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
        val conf = """{"inbounds":[{"port":0,"protocol":"socks"}],"outbounds":[{"protocol":"vmess","settings":{"vnext":[]}}]}"""
        val controller = Robolectric.buildService(V2RayVpnService::class.java, Intent().putExtra("v2rayConfig", conf)).create().startCommand(0, 1)
        assertTrue(logs().contains("V2Ray: config: outbound server is required"))
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertNull(shadowOf(app).nextStartedService)
    }
}
