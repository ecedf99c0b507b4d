/*
 * A VpnService that starts V2RayCore from the config extra, then hands the engine's returned SOCKS
 * address to TunnelVpnService. A PayloadRunnable thread is started alongside it. The running flag
 * and the process field are shared with that thread. onDestroy clears the flag, stops the engine
 * and the tunnel service, and reports NOT_CONNECTED.
 */
package com.v2ray.ang.service

import android.content.Intent
import android.net.VpnService
import com.v2ray.core.V2RayCore
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.VpnStatus
import java.io.IOException
import unnamed.ConnectionState
import unnamed.PayloadRunnable
import unnamed.TunnelReceiver
import unnamed.VpnSettings
import unnamed.reportState
import unnamed.vpnDns

/**
 * The V2Ray VPN: runs the V2Ray engine (startEngine) with the bundle's "v2rayConfig" and the VPN on its
 * SOCKS5 inbound; while running, PayloadRunnable case 15 waits for the engine and runs it again when it ends.
 */
class V2RayVpnService : VpnService() {
    lateinit var process: V2RayCore

    /**
     * Volatile because the PayloadRunnable thread reads it while this service's callbacks change
     * it.
     */
    @Volatile
    var running = false
    private var config: String? = null
    private val receiver = TunnelReceiver(this)

    override fun onCreate() {
        super.onCreate()
        receiver.register()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without the config extra the service stops itself at once and is not restarted.
        config = intent?.getStringExtra("v2rayConfig") ?: return START_NOT_STICKY.also { stopSelf() }
        running = true
        reportState(ConnectionState.CONNECTING)
        startEngine()
        return START_NOT_STICKY
    }

    fun startEngine() {
        try {
            // process is assigned before start(), so onDestroy can stop an engine whose start
            // threw.
            val socks = V2RayCore(config).also { process = it }.start()
            VpnStatus.logInfo("V2Ray: SOCKS5 proxy on $socks")
            val settings = VpnSettings(socks, vpnDns("1.1.1.1"), "10.1.10.2/24", null, null, arrayOf(packageName), 1500, false, arrayOf("0.0.0.0/0"))
            startService(Intent(this, TunnelVpnService::class.java).putExtra("vpnSettings", settings))
            Thread(PayloadRunnable(this, 15)).start()
        } catch (e: IOException) {
            VpnStatus.logError("V2Ray: " + e.message)
            running = false
            // A failed start clears running first, so the waiting thread does not start the engine
            // again.
            stopSelf()
        }
    }

    override fun onDestroy() {
        running = false
        // The check covers a destroy that arrives before any engine was created.
        if (::process.isInitialized) process.stop()
        stopService(Intent(this, TunnelVpnService::class.java))
        receiver.unregister()
        reportState(ConnectionState.NOT_CONNECTED)
        super.onDestroy()
    }
}
