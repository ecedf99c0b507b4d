/*
 * Runs one job on whatever thread executes it, and taskType chooses the job. The payload is cast
 * to the type that case expects, so a payload of the wrong type throws ClassCastException. The low
 * cases hand work to ad and unified-ID SDK objects or release a latch, and 8 and 9 drive
 * activities. Cases 10 to 16 stop or run tunnel service loops, and any other value runs the
 * loopback listener that relays JService's clients. Cases 11, 13, 14, 15 and the default block
 * their thread for as long as their loop or wait lasts.
 */
package unnamed

import android.text.TextUtils
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.testSuite.a_2
import com.ironsource.mediationsdk.testSuite.e.b
import com.ironsource.mediationsdk.utils.ErrorBuilder
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import com.welrovio.anjvpn.presentation.ContestActivity
import com.welrovio.anjvpn.presentation.StartingActivity
import com.welrovio.common.service.InjectorService
import com.welrovio.common.service.TetherService
import com.welrovio.vpn_status.VpnStatus
import com.v2ray.ang.service.V2RayVpnService
import de.blinkt.openvpn.services.JService
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.SocketChannel
import java.util.concurrent.CountDownLatch

class PayloadRunnable(val payload: Any, val taskType: Int) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                payload as InMobiUserDataModel
                InMobiUnifiedIdService.a(payload)
            }
            1 -> {
                payload as InMobiUnifiedIdInterface
                InMobiUnifiedIdService.b(payload)
            }
            2 -> {
                payload as CountDownLatch
                // Releases one count, so a thread waiting on the latch resumes once the count
                // reaches zero.
                payload.countDown()
            }
            3 -> {
                payload as LevelPlayNativeAd
                // compareAndSet lets the lookup run once per ad: only the run that flips g from
                // false to true resolves the ad unit and placement. Later runs reuse payload.d and
                // payload.b.
                if (payload.g.compareAndSet(false, true)) {
                    val link = com.ironsource.mediationsdk.z.a().b()
                    payload.d = link
                    if (link != null) {
                        link.a(payload);
                        val config = com.ironsource.mediationsdk.z.a().f;
                        val placements: com.ironsource.mediationsdk.model.i? = config.c.a;
                        var placement: com.ironsource.mediationsdk.model.j? = null;
                        if (placements != null) {
                            val placementName = payload.a
                            if (!TextUtils.isEmpty(placementName)) {
                                placement = placements.a(placementName)
                            }
                            // A placement found by the ad's own name wins. An empty or unknown
                            // name falls back to whatever placements.b() returns.
                            if (placement == null) {
                                placement = placements.b()
                            }
                        }
                        if (placement != null) payload.b = Placement(placement);
                    }
                }
                
                // If no ad unit was resolved (d still null), the ad's callback gets a load
                // failure. With a unit, a is called with payload.b, which may still be null.
                var retryOnError = false;
                val adUnit = payload.d;
                adUnit?.a(payload.b)
                if (adUnit == null) {
                    retryOnError = true;
                }
                if (retryOnError) {
                    val callback = payload.c;
                    callback?.onAdLoadFailed(payload, ErrorBuilder.buildInitFailedError("init() has failed", "Native Ad"))
                }
            }
            4 -> {
                payload as a_2
                // Empties the container's children first, then removes the container from the
                // parent reached through a.get() (skipped if that returns null). Then it drops the
                // container so a later run does nothing.
                val container = payload.c
                if (container != null) {
                    container.removeAllViews()
                }
                payload.a.get()?.container?.removeView(payload.c)
                payload.c = null
            }
            5 -> {
                payload as b
                payload.f = true
            }
            6 -> {
                 payload as com.ironsource.mediationsdk.testSuite.c.a
                 payload.onUIReady()
             }
            7 -> {
                payload as b.b
                payload.onUIReady()
            }
            8 -> {
                payload as ContestActivity
                // The ad is shown only when one has loaded, and a null interstitialAd is skipped
                // silently.
                if (payload.interstitialAd != null) {
                    payload.interstitialAd!!.show(payload)
                }
            }
            9 -> {
                payload as StartingActivity
                payload.goHome()
            }
            10 -> {
                payload as InjectorService
                // Tears down the injector in this order: listening socket, client, remote and
                // proxy sockets, worker thread, connection, then the server thread's own sockets
                // before it is interrupted. Closing sockets unblocks threads stuck in accept or
                // read, which interrupt alone does not wake. A close that throws skips every later
                // step, and the exception is only printed.
                try {
                    if (payload.serverSocket != null) {
                        payload.serverSocket!!.close()
                        payload.serverSocket = null
                    }
                    if (payload.clientSocket != null) {
                        payload.clientSocket!!.close()
                    }
                    if (payload.remoteSocket != null) {
                        payload.remoteSocket!!.close()
                        payload.remoteSocket = null
                    }
                    if (payload.proxySocket != null) {
                        payload.proxySocket!!.close()
                        payload.proxySocket = null
                    }
                    if (payload.workerThread != null) {
                        payload.workerThread!!.interrupt()
                    }
                    if (payload.connection != null) {
                        payload.connection!!.disconnect()
                    }
                    if (payload.serverThread != null) {
                        if (payload.serverThread!!.serverSocket != null) {
                            payload.serverThread!!.serverSocket!!.close()
                        }
                        if (payload.serverThread!!.clientSocket != null) {
                            payload.serverThread!!.clientSocket!!.close()
                        }
                        payload.serverThread!!.interrupt()
                        payload.serverThread!!.running = false
                        payload.serverThread = null
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            11 -> {
                payload as TetherService
                try {
                    // Listens on port 8080 on all interfaces and starts one TetherClientThread for
                    // each accepted connection.
                    payload.serverSocket = ServerSocket(8080)
                    payload.serverSocket!!.reuseAddress = true
                    // Thread.interrupted() also clears the flag. It is checked only between
                    // accepts, so an interrupt takes effect after the next connection arrives or
                    // the socket is closed.
                    while (!Thread.interrupted()) {
                        var socket: Socket? = null
                        if (payload.serverSocket != null) {
                            socket = payload.serverSocket!!.accept()
                        }
                        if (socket != null) {
                            val clientThread: Thread = TetherClientThread(socket)
                            clientThread.start()
                        }
                    }
                } catch (exception: IOException) {
                    // Any I/O failure, including a failed bind when the port is taken, closes the
                    // listener and stops the service.
                    exception.printStackTrace()
                    try {
                        if (payload.serverSocket != null) {
                            payload.serverSocket!!.close()
                        }
                    } catch (ignored: IOException) {
                    }
                    payload.stopSelf()
                }
            }
            12 -> {
                payload as ServiceConnectionHolder
                // A null SSH client is skipped.
                payload.service.sshClient?.disconnect();
            }
            13 -> {
                payload as TunnelRunner
                val vpnIpAddress = payload.config.vpnIpAddress
                val vpnRoutes = payload.config.vpnRoutes
                val ipv6Enabled = payload.config.ipv6Enabled
                val vpnRouteIPv6 = payload.config.vpnRouteIPv6
                val useDns = payload.config.useDns
                // running is set before the start attempt so the runner shows as busy while start
                // is in progress. The finally block clears it on every exit.
                payload.running.set(true)

                try {
                    val stat: Boolean
                    // The start call runs under the tunnel's monitor. A false result is turned
                    // into the failure path below, which reports the tunnel as down.
                    synchronized(payload.tunnel) { stat = payload.tunnel.start(vpnIpAddress, vpnRoutes, ipv6Enabled, vpnRouteIPv6, useDns) }
                    if (!stat) {
                        throw Exception(
                            "application is not prepared or revoked"
                        )
                    }
                    payload.service.onTunnelStateChanged(true)
                    try {
                        // After a successful start this thread waits on stopLatch until something
                        // counts it down. An interrupt ends the wait early and restores the
                        // thread's interrupt flag.
                        payload.stopLatch.await()
                    } catch (interruptedException: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                } catch (exception: Exception) {
                    String.format("Start tunnel failed: %s", exception.message)
                    payload.service.onTunnelStateChanged(false)
                } finally {
                    // With restartRequested set, the tunnel restarts and the service stays up.
                    // Otherwise the tunnel stops, the foreground notification is removed and the
                    // service stops itself. The flag is cleared afterwards, so one request causes
                    // one restart.
                    if (payload.restartRequested.get()) {
                        payload.tunnel.restart()
                    } else {
                        payload.tunnel.stop()
                        payload.service.stopForeground(true)
                        payload.service.stopSelf()
                    }
                    payload.restartRequested.set(false)
                    payload.running.set(false)
                }
            }
            14 -> {
                payload as SshTransport
                try {
                    // Runs the receive loop on this thread. On IOException the transport is closed
                    // first, then the primary handler and each registered message handler are told
                    // of the failure. An exception from one handler does not stop the others.
                    payload.receiveLoop()
                } catch (e: IOException) {
                    payload.close(e, false)
                    val primaryHandler = payload.primaryHandler
                    if (primaryHandler != null) {
                        try {
                            primaryHandler.handleFailure(e)
                        } catch (ignored: IOException) {
                        }
                    }
                    var index = 0
                    while (index < payload.messageHandlers.size) {
                        val entry = payload.messageHandlers.elementAt(index)
                        try {
                            entry.handler.handleFailure(e)
                        } catch (ignored: Exception) {
                        }
                        index++
                    }
                }
            }
            15 -> {
                payload as V2RayVpnService
                // Waits for the engine process to exit, then starts it again only if the service
                // is still marked running, so one run of this case restarts the engine at most
                // once.
                payload.process.waitFor()
                if (payload.running) {
                    payload.startEngine()
                }
            }
            16 -> {
                payload as VpnConnectionManager
                // Reconnects only when a NetworkStateMonitor is set and reports a connected
                // network.
                if (payload.networkMonitor != null && (payload.networkMonitor as NetworkStateMonitor).isConnected()) {
                    payload.reconnect()
                }
            }
            else -> {
                payload as JService
                try {
                    // Listens on loopback port 11410 with a backlog of 50, so only apps on this
                    // device can connect. Accepted clients are set up one at a time on this
                    // thread.
                    payload.serverSocket = ServerSocket(11410, 50, InetAddress.getByName("127.0.0.1"))
                    payload.serverSocket.reuseAddress = true
                    // The loop has no exit of its own. It ends only when accept or a setup step
                    // throws, for example after the server socket is closed, and that lands in the
                    // catch below.
                    while (true) {
                        payload.clientSocket = payload.serverSocket.accept()
                        if (payload.clientSocket != null) {
                            // Nagle's delay is turned off and keep-alive on, both here and for the
                            // remote socket, so small tunnel writes go out at once.
                            payload.clientSocket.tcpNoDelay = true
                            payload.clientSocket.keepAlive = true
                        }
                        // With isProtected set, the log shows ******** instead of the proxy,
                        // payload and SNI values.
                        val isProtected: Boolean = payload.extras.getBoolean("isProtected")
                        if (payload.isInjector) {
                            val useCustom = payload.mmkv.b("useCustom", false)
                            val customUseDefaultProxy: Boolean = payload.extras.getBoolean("customUseDefaultProxy", true)
                            // The proxy is printed only when the profile is not protected and
                            // either custom mode is off or the custom profile does not use the
                            // default proxy. For example, useCustom true with
                            // customUseDefaultProxy true (its default) prints ********.
                            VpnStatus.logInfo(
                                java.lang.String.format(
                                    payload.getString(R.string.log_proxy),
                                    if (!isProtected && (!useCustom || !customUseDefaultProxy)) (payload.extras.getString("proxy") +
                                                                                              ":" + payload.extras.getInt("proxyPort"))
                                                else "********",
                                )
                            )
                            VpnStatus.logInfo(
                                java.lang.String.format(
                                    payload.getString(R.string.log_payload),
                                    if (!isProtected) payload.extras.getString("payload") else "********",
                                )
                            )
                            // In injector mode, TrafficDelta connects out using the client socket
                            // and the extras. Its result, possibly null, becomes remoteSocket.
                            payload.remoteSocket = TrafficDelta(payload.clientSocket, 26, payload.extras).connect(payload)
                        } else {
                            VpnStatus.logInfo(
                                java.lang.String.format(
                                    payload.getString(R.string.log_sni),
                                    if (!isProtected) payload.extras.getString("sni") else "********",
                                )
                            )
                            val bundle = payload.extras
                            var remoteSocket: Socket? = null
                            try {
                                val server = bundle.getString("server")
                                val serverPort = bundle.getInt("serverPort")
                                val sni = bundle.getString("sni")
                                // SNI mode first opens a plain TCP connection to
                                // server:serverPort. Once it connects, it is closed and replaced
                                // by a TLS socket that names sni.
                                val plainSocket = SocketChannel.open().socket()
                                plainSocket.connect(InetSocketAddress(server, serverPort))
                                remoteSocket = if (plainSocket.isConnected) {
                                    plainSocket.close()
                                    ProfileEntry.createTlsSocket(payload, serverPort, server, sni)
                                } else {
                                    plainSocket
                                }
                            } catch (exception: Exception) {
                                // Any failure here leaves remoteSocket null, which closes this
                                // client below and returns to accept.
                                exception.printStackTrace()
                                remoteSocket = null
                            }
                            payload.remoteSocket = remoteSocket
                        }
                        if (payload.remoteSocket != null) {
                            payload.remoteSocket.tcpNoDelay = true
                            payload.remoteSocket.keepAlive = true
                        }
                        if (payload.remoteSocket == null) {
                            // With no remote, the client is closed and the loop waits for the next
                            // client.
                            payload.clientSocket.close()
                        } else {
                            if (payload.remoteSocket.isConnected) {
                                if (payload.isInjector) {
                                    // Injector mode relays socket to socket with mode 0 on two
                                    // threads, one per direction. The thread reading the client
                                    // carries true.
                                    StreamRelayThread(
                                        payload.clientSocket,
                                        payload.remoteSocket,
                                        true, 0
                                    ).start()
                                    StreamRelayThread(
                                        payload.remoteSocket,
                                        payload.clientSocket,
                                        false, 0
                                    ).start()
                                } else {
                                    // SNI mode relays raw streams with mode 1. The
                                    // remote-to-client thread carries true and the
                                    // client-to-remote one carries false. An exception while
                                    // getting a stream is ignored.
                                    val client = payload.clientSocket
                                    val remote = payload.remoteSocket
                                    try {
                                        StreamRelayThread(
                                            remote.inputStream,
                                            client.outputStream,
                                            true, 1
                                        ).start()
                                        StreamRelayThread(
                                            client.inputStream,
                                            remote.outputStream,
                                            false, 1
                                        ).start()
                                    } catch (ignored: Exception) {
                                    }
                                }
                            }
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    // The error is logged under labels[0] in injector mode and labels[1]
                    // otherwise. Then the client, remote and server sockets are closed, each in
                    // its own try so one failing close does not skip the rest.
                    java.lang.String.format(
                        "[%s] error: " + exception.message,
                        if (payload.isInjector) payload.labels[0] else payload.labels[1]
                    ).also { VpnStatus.logError(it) }
                    if (payload.clientSocket != null) {
                        try {
                            payload.clientSocket.close()
                        } catch (ignored: IOException) {
                        }
                    }
                    if (payload.remoteSocket != null) {
                        try {
                            payload.remoteSocket.close()
                        } catch (ignored: Exception) {
                        }
                    }
                    if (payload.serverSocket != null) {
                        try {
                            payload.serverSocket.close()
                        } catch (ignored: IOException) {
                        }
                    }
                }
            }
        }
    }
}
