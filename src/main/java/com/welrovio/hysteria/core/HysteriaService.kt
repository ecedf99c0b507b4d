/*
 * Runs the Hysteria client as a foreground service and points TunnelVpnService at the local
 * address that client returns. onStartCommand stores the config, posts the ongoing notification,
 * reports CONNECTING and calls start. restart, triggered by the receiver, stops the current client
 * and calls start again with the stored config. onDestroy stops the client and the VPN service,
 * then reports NOT_CONNECTED.
 */
package com.welrovio.hysteria.core

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.apernet.hysteria.HysteriaClient
import com.welrovio.common.R
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.VpnStatus
import java.io.IOException
import unnamed.ConnectionState
import unnamed.NotificationChannels
import unnamed.TunnelReceiver
import unnamed.VpnSettings
import unnamed.reportState
import unnamed.vpnDns

/**
 * Runs the Hysteria client with the bundle's "hysteriaConf" and the VPN on its SOCKS5 proxy; the
 * local broadcasts "::stopTunnelService" and restartAction (from MainReceiver) stop and restart it.
 */
class HysteriaService : Service() {
    companion object {
        const val restartAction = "::restartTunnelService"
    }

    /**
     * Shared by start, restart and onDestroy; conf stays set after a start so restart can reuse it
     * without a new intent.
     */
    private var client: HysteriaClient? = null
    private var conf: String? = null
    /**
     * Handles restartAction itself and passes every other action to TunnelReceiver's own handling.
     */
    private val receiver = object : TunnelReceiver(this) {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == restartAction) restart() else super.onReceive(context, intent)
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Registered once per service instance here and unregistered first in onDestroy.
        receiver.register(restartAction)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing config stops the service before any notification is posted or any state is
        // reported.
        conf = intent?.getStringExtra("hysteriaConf") ?: return START_NOT_STICKY.also { stopSelf() }
        val builder = Notification.Builder(this).setSmallIcon(R.drawable.ic_network_check_black_24dp)
            .setContentTitle(intent.getStringExtra("titleService") ?: "Hysteria")
            .setContentText(String.format(getString(R.string.s_service), "Hysteria")).setOngoing(true)
        NotificationChannels.applyChannel(builder)
        startForeground(-194184866, builder.build())
        reportState(ConnectionState.CONNECTING)
        VpnStatus.logInfo(String.format(getString(R.string.service_started), "Hysteria"))
        start()
        return START_NOT_STICKY
    }

    private fun start() {
        try {
            // client is assigned before start runs, so a client whose start throws is still
            // stopped later by restart or onDestroy.
            val socks = HysteriaClient(conf).also { client = it }.start()
            VpnStatus.logInfo("Hysteria: SOCKS5 proxy on $socks")
            val settings = VpnSettings(socks, vpnDns("1.1.1.1"), "10.0.0.2/24", null, null, arrayOf(packageName), 1500, false, arrayOf("0.0.0.0/0"))
            startService(Intent(this, TunnelVpnService::class.java).putExtra("vpnSettings", settings))
        } catch (e: IOException) {
            VpnStatus.logError("Hysteria: " + e.message)
            stopSelf()
        }
    }

    private fun restart() {
        // The old client is stopped before start builds a new one; TunnelVpnService receives a
        // fresh start intent with the new address.
        client?.stop()
        VpnStatus.logInfo("Hysteria: restarting")
        start()
    }

    override fun onDestroy() {
        receiver.unregister()
        // The receiver is already unregistered at this point, so a restart broadcast can no longer
        // start a client during teardown.
        client?.stop()
        stopService(Intent(this, TunnelVpnService::class.java))
        stopForeground(true)
        reportState(ConnectionState.NOT_CONNECTED)
        VpnStatus.logInfo(String.format(getString(R.string.service_stopped), "Hysteria"))
        super.onDestroy()
    }
}
