/*
 * Foreground service that runs the SSH tunnel from a connect bundle taken from the start intent
 * or, when the intent has none, from DataHolder.extras. Each start first stops any previous
 * manager and client, then posts the notification and reports CONNECTING. It starts
 * InjectorService when payload or sni is set and hands the bundle to a new VpnConnectionManager.
 * Binder call 1 reaches handleCommand, and onDestroy stops the manager, the VPN service and the
 * injector.
 */
package com.welrovio.openssh

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.welrovio.common.service.InjectorService
import com.welrovio.openssh.aidl.OpenSSHServiceBinder
import com.welrovio.openssh.tunnel.vpn.R
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.DataHolder
import com.welrovio.vpn_status.VpnStatus
import unnamed.ConnectionState
import unnamed.NetworkStateMonitor
import unnamed.NotificationChannels
import unnamed.PayloadRunnable
import unnamed.ServiceConnectionHolder
import unnamed.SshTransport
import unnamed.TunnelReceiver
import unnamed.VpnConnectionManager
import unnamed.reportState

/**
 * The SSH tunnel, started with the connect bundle (SSH methods): VpnConnectionManager keeps the SSH
 * connection, its SOCKS5 proxy and TunnelVpnService up; the local injector runs for payload and SNI.
 */
class OpenSSHService : Service() {
    /**
     * Disconnected on every new start, before the new manager connects.
     */
    var sshClient: SshTransport? = null
    private var manager: VpnConnectionManager? = null
    private val receiver = TunnelReceiver(this)

    override fun onCreate() {
        super.onCreate()
        receiver.register()
    }

    override fun onBind(intent: Intent): IBinder = OpenSSHServiceBinder(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The intent's extras take precedence over DataHolder.extras; with neither, the service
        // stops itself and is not restarted.
        val bundle = intent?.extras ?: DataHolder.extras ?: return START_NOT_STICKY.also { stopSelf() }
        // Stopping the old manager and client first means a repeated start replaces a running
        // tunnel instead of running a second one beside it.
        manager?.stop()
        sshClient?.disconnect()
        val builder = Notification.Builder(this).setSmallIcon(R.drawable.ic_openssh_notification)
            .setContentTitle(bundle.getString("titleService", getString(R.string.title_service)))
            .setContentText(String.format(getString(R.string.title_duration_notification), "SSH")).setOngoing(true)
        NotificationChannels.applyChannel(builder)
        startForeground(-1928048259, builder.build())
        reportState(ConnectionState.CONNECTING)
        // The injector receives the whole bundle, so it reads the same server, serverPort, payload
        // and sni keys as the manager.
        if (bundle.containsKey("payload") || bundle.containsKey("sni")) startService(Intent(this, InjectorService::class.java).putExtras(bundle))
        VpnStatus.logInfo(String.format(getString(R.string.service_started), "SSH"))
        // networkMonitor is set before connect is called.
        manager = VpnConnectionManager(this, bundle).also { it.networkMonitor = NetworkStateMonitor(this); it.connect() }
        return START_NOT_STICKY
    }

    /** The binder's command: stop the tunnel. */
    fun handleCommand() = stopSelf()

    override fun onDestroy() {
        manager?.stop()
        // PayloadRunnable runs on its own thread here, so onDestroy goes on without waiting for
        // it.
        Thread(PayloadRunnable(ServiceConnectionHolder(this), 12)).start()
        // stopService does nothing for a service that is not running, so the injector is stopped
        // here whether or not it was started.
        stopService(Intent(this, TunnelVpnService::class.java))
        stopService(Intent(this, InjectorService::class.java))
        stopForeground(true)
        receiver.unregister()
        reportState(ConnectionState.NOT_CONNECTED)
        VpnStatus.logInfo(String.format(getString(R.string.service_stopped), "SSH"))
        super.onDestroy()
    }
}
