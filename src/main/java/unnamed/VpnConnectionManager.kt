/*
 * Drives one SSH session. connect builds an SshTransport to the server or to the local injector
 * and starts it on a thread. onConnected opens the SOCKS5 listener once and starts
 * TunnelVpnService on it. handleFailure waits 5 s and runs the reconnect task unless stop was
 * called. Each SOCKS client gets its own thread, which joins it to a direct-tcpip channel.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.VpnStatus
import java.io.DataInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import com.jcraft.jsch.ChannelDirectTCPIP

/**
 * Keeps OpenSSHService's SSH connection up: connects (through the local injector when the method
 * has a payload or SNI), serves a SOCKS5 proxy on 127.0.0.1:1080 over it, starts TunnelVpnService
 * on that proxy, and after a failure reconnects (PayloadRunnable case 16) while a network is up.
 */
class VpnConnectionManager(private val service: OpenSSHService, private val bundle: Bundle) : SshTransport.Handler {
    var networkMonitor: Any? = null

    @Volatile
    private var stopped = false
    private var socks: ServerSocket? = null

    fun connect() {
        // Any payload or SNI setting sends SSH to the local listener on 11410 instead of to the
        // server.
        val injected = bundle.containsKey("payload") || bundle.containsKey("sni")
        val host = if (injected) "127.0.0.1" else bundle.getString("server").orEmpty()
        val port = if (injected) 11410 else bundle.getInt("serverPort")
        val transport = SshTransport(host, port, bundle.getString("username").orEmpty(), bundle.getString("password").orEmpty(), this)
        // This extra handler stops TunnelVpnService when the transport reports a failure.
        transport.messageHandlers.add(HandlerRecord(object : SshTransport.Handler {
            override fun handleFailure(e: IOException) {
                service.stopService(Intent(service, TunnelVpnService::class.java))
            }
        }))
        service.sshClient = transport
        Thread(PayloadRunnable(transport, 14), "ssh").start()
    }

    fun reconnect() {
        if (!stopped) connect()
    }

    override fun onConnected(transport: SshTransport) {
        VpnStatus.logInfo("SSH: connected to ${if (bundle.getBoolean("isProtected")) "********" else bundle.getString("server")}")
        synchronized(this) {
            // Checked under the lock, so reconnects reuse one listener bound to 127.0.0.1. The
            // accept loop ends when stop closes the socket and accept throws.
            if (socks == null) socks = ServerSocket(1080, 50, InetAddress.getByName("127.0.0.1")).also { server ->
                Thread({ runCatching { while (true) { val client = server.accept(); Thread { forward(client) }.start() } } }, "socks").start()
            }
        }
        val list: Array<String> = bundle.getStringArray("disallowedApps") ?: arrayOf()
        // With allowDisallowedApps true (the default), the listed apps and this app bypass the
        // VPN. With false, only the listed apps use it.
        val excluded = bundle.getBoolean("allowDisallowedApps", true)
        val prefs = service.settingsPreferences()
        val udpgw = if (prefs.getBoolean("udpForward", true)) bundle.getString("udpResolver") ?: prefs.getString("udpResolver", "127.0.0.1:7300") else null
        val settings = VpnSettings("127.0.0.1:1080", service.vpnDns("1.1.1.1"), "10.0.0.2/24",
            udpgw, if (excluded) null else list, if (excluded) list + service.packageName else null,
            1500, false, arrayOf("0.0.0.0/0"))
        service.startService(Intent(service, TunnelVpnService::class.java).putExtra("vpnSettings", settings))
    }

    override fun handleFailure(e: IOException) {
        VpnStatus.logError("SSH: " + e.message)
        if (stopped) return
        // Reported as connecting because a retry follows.
        service.reportState(ConnectionState.CONNECTING)
        Thread {
            try {
                Thread.sleep(5000)
                PayloadRunnable(this, 16).run()
            } catch (ignored: InterruptedException) {
            }
        }.start()
    }

    fun stop() {
        stopped = true
        runCatching { socks?.close() }
    }

    /** One SOCKS5 CONNECT, carried to its destination by an SSH direct-tcpip channel. */
    private fun forward(client: Socket) {
        try {
            val input = DataInputStream(client.getInputStream())
            val output = client.getOutputStream()
            // Greeting: version 5, then a method count and methods, which are skipped; the reply
            // picks method 0, no authentication.
            if (input.readUnsignedByte() != 5) return client.close()
            input.skipBytes(input.readUnsignedByte())
            output.write(byteArrayOf(5, 0))
            // Request: version, command, reserved byte, then the address type.
            input.readUnsignedByte()
            val command = input.readUnsignedByte()
            input.readUnsignedByte()
            // Type 1 is IPv4, 4 is IPv6, and anything else is read as a length-prefixed name.
            val host = when (input.readUnsignedByte()) {
                1 -> InetAddress.getByAddress(ByteArray(4).also(input::readFully)).hostAddress
                4 -> InetAddress.getByAddress(ByteArray(16).also(input::readFully)).hostAddress
                else -> String(ByteArray(input.readUnsignedByte()).also(input::readFully))
            }
            val port = input.readUnsignedShort()
            val session = service.sshClient?.session
            // Only CONNECT (1) over a live session is served. Others get code 1, general failure,
            // with a zeroed IPv4 bound address.
            if (command != 1 || session == null || !session.isConnected) {
                output.write(byteArrayOf(5, 1, 0, 1, 0, 0, 0, 0, 0, 0))
                return client.close()
            }
            val channel = session.openChannel("direct-tcpip") as ChannelDirectTCPIP
            channel.setHost(host)
            channel.setPort(port)
            val fromRemote = channel.inputStream
            val toRemote = channel.outputStream
            channel.connect(10_000)
            // Success reply: code 0 with a zeroed bound address; two relay threads then copy each
            // direction.
            output.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            StreamRelayThread(input, toRemote, true).start()
            StreamRelayThread(fromRemote, output, true).start()
        } catch (e: Exception) {
            // Any read or channel error closes the client connection.
            runCatching { client.close() }
        }
    }
}
