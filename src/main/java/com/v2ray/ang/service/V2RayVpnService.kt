package com.v2ray.ang.service

import android.content.Intent
import android.net.VpnService
import com.welrovio.vpn_status.VpnStatus
import java.io.File
import java.io.IOException
import unnamed.ConnectionState
import unnamed.DispatchRunnable2
import unnamed.TunnelReceiver
import unnamed.reportState

/** The V2Ray VPN: runs the tun2socks process (b) and, while running (e_3), runs it again when it ends. */
class V2RayVpnService : VpnService() {
    lateinit var process: Process

    @Volatile
    var e_3 = false
    private val receiver = TunnelReceiver(this)

    override fun onCreate() {
        super.onCreate()
        receiver.register()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.getStringExtra("v2rayConfig") == null) return START_NOT_STICKY.also { stopSelf() }
        e_3 = true
        reportState(ConnectionState.CONNECTING)
        b()
        return START_NOT_STICKY
    }

    fun b() {
        try {
            val tun2socks = File(applicationInfo.nativeLibraryDir, "libtun2socks.so").path
            process = ProcessBuilder(tun2socks, "--netif-ipaddr", "10.1.10.2", "--socks-server-addr", "127.0.0.1:10808",
                "--tunmtu", "1500", "--sock-path", File(filesDir, "sock_path").path).redirectErrorStream(true).start()
            Thread(DispatchRunnable2(this, 15)).start()
            reportState(ConnectionState.CONNECTED)
        } catch (e: IOException) {
            VpnStatus.logError("V2Ray: tun2socks could not start: " + e.message)
            e_3 = false
            stopSelf()
        }
    }

    override fun onDestroy() {
        e_3 = false
        if (::process.isInitialized) process.destroy()
        receiver.unregister()
        reportState(ConnectionState.NOT_CONNECTED)
        super.onDestroy()
    }
}
