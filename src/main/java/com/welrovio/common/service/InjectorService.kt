/*
 * Runs a loopback forwarding server for the SSH tunnel. onStartCommand takes the connect bundle,
 * runs PayloadRunnable(this, 10) and starts a ServerThread. That thread accepts clients in a loop,
 * opens a remote socket for each one based on the bundle's keys, and joins the two with a pair of
 * StreamRelayThread copies, one for each direction. The thread writes each new socket into both
 * its own fields and the service's fields, so the service always holds the latest ones.
 */
package com.welrovio.common.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.welrovio.common.R
import com.welrovio.vpn_status.VpnStatus
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import unnamed.PayloadRunnable
import unnamed.ProfileEntry
import unnamed.StreamRelayThread
import unnamed.TrafficDelta

/**
 * The SSH tunnel's local injector: the SSH client connects to 127.0.0.1:11410 (ConfigUtil.localPort)
 * and each connection goes on through the proxy with the payload, over TLS with the SNI, or straight
 * to the server. PayloadRunnable(this, 10) closes everything when the service stops.
 */
class InjectorService : Service() {
    /**
     * Latest sockets and threads, written by ServerThread as it works; each new connection
     * overwrites the previous values.
     */
    var serverSocket: ServerSocket? = null
    var clientSocket: Socket? = null
    var remoteSocket: Socket? = null
    var proxySocket: Socket? = null
    var workerThread: Thread? = null
    var connection: HttpURLConnection? = null
    var serverThread: ServerThread? = null

    /**
     * Reads server, serverPort and the optional payload or sni keys from the same bundle on every
     * accept, so all connections go to one target.
     */
    inner class ServerThread(private val bundle: Bundle) : Thread("injector") {
        var serverSocket: ServerSocket? = null
        var clientSocket: Socket? = null

        /**
         * Volatile so a write from another thread is seen at the next loop check; it is checked
         * only between accepts, and when false it also mutes the error log.
         */
        @Volatile
        var running = true

        override fun run() {
            try {
                val server = ServerSocket(11410, 50, InetAddress.getByName("127.0.0.1")).also { serverSocket = it; this@InjectorService.serverSocket = it }
                while (running) {
                    val client = server.accept().also { clientSocket = it; this@InjectorService.clientSocket = it }
                    val host = bundle.getString("server")
                    val port = bundle.getInt("serverPort")
                    // Payload takes precedence over sni when both keys exist, because the when
                    // tests payload first; with neither key the connection is plain TCP with a 15
                    // s connect timeout.
                    val remote = when {
                        bundle.containsKey("payload") -> TrafficDelta(client, 26, bundle).connect(this@InjectorService).also { proxySocket = it }
                        bundle.containsKey("sni") -> ProfileEntry.createTlsSocket(this@InjectorService, port, host, bundle.getString("sni"))
                        else -> Socket().apply { connect(InetSocketAddress(host, port), 15_000) }
                    }
                    remoteSocket = remote
                    // Only the client-to-remote relay is kept in workerThread; the
                    // remote-to-client relay runs without a reference.
                    workerThread = StreamRelayThread(client, remote, true).also { it.start() }
                    StreamRelayThread(remote, client, false).start()
                }
            } catch (e: Exception) {
                // Any exception from accept, connect or relay setup leaves the loop and ends this
                // thread.
                if (running) VpnStatus.logError("[Injector] error: " + e.message)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without extras there is no target, so the service stops itself and START_NOT_STICKY
        // keeps it from being restarted.
        val bundle = intent?.extras ?: return START_NOT_STICKY.also { stopSelf() }
        PayloadRunnable(this, 10).run()
        // Each start command creates a new ServerThread, and the field keeps only the latest one.
        serverThread = ServerThread(bundle).also { it.start() }
        VpnStatus.logInfo(String.format(getString(R.string.service_started), "Injector"))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        PayloadRunnable(this, 10).run()
        VpnStatus.logInfo(String.format(getString(R.string.service_stopped), "Injector"))
        super.onDestroy()
    }
}
