/*
 * Runs the tunnel and helper services under Robolectric with real loopback sockets and background
 * threads. Each test builds a service, connects to its fixed local port, 8080 for tethering or
 * 11410 for the injectors, sends traffic through it to a peer thread on the loopback address, then
 * destroys the service and checks the VpnStatus log. Because the services work on their own
 * threads, tests poll with waitFor rather than relying on looper idling. setUp initialises MMKV
 * and clears the static log, so log assertions see only the current test.
 */
package com.welrovio.common.service

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.tencent.mmkv.MMKV
import com.welrovio.common.tunnel.DnsttOnLineListener
import com.welrovio.common.tunnel.DnsttService
import com.welrovio.vpn_status.VpnStatus
import de.blinkt.openvpn.services.JService
import java.io.DataInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.TrafficDelta

/**
 * A plain Application replaces the app's own application class, so its start-up code does not run
 * in these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServicesTest {
    private val loopback = InetAddress.getLoopbackAddress()

    @Before
    fun setUp() {
        MMKV.m(RuntimeEnvironment.getApplication())
        VpnStatus.clearLog()
    }

    private fun logs() = VpnStatus.logItems().map { it.message }

    /**
     * Polls every 50 ms for up to 10 s; on timeout the error carries the current log to help
     * explain the failure.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; log: ${logs()}")
            Thread.sleep(50)
        }
    }

    private fun connect(port: Int): Socket {
        var socket: Socket? = null
        // The listener may not be bound yet when startCommand returns, so connecting is retried;
        // each failed attempt becomes null through runCatching.
        waitFor("port $port") { socket = runCatching { Socket(loopback, port) }.getOrNull(); socket != null }
        return socket!!
    }

    /** A peer that answers one HTTP request with its request line, or echoes one line back. */
    private fun origin(connections: Int): ServerSocket = ServerSocket(0, 50, loopback).also { server ->
        thread {
            repeat(connections) {
                server.accept().use { s ->
                    val reader = s.getInputStream().bufferedReader()
                    val first = reader.readLine()
                    if (first.startsWith("GET")) {
                        while (reader.readLine().isNotEmpty()) Unit
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${first.length}\r\n\r\n$first".toByteArray())
                    } else s.getOutputStream().write("echo:$first\n".toByteArray())
                }
            }
        }
    }

    @Test
    fun tetherServiceRelaysHttpRequestsAndConnectTunnels() {
        val peer = origin(2)
        val controller = Robolectric.buildService(TetherService::class.java, Intent()).create().startCommand(0, 1)
        // The request uses the absolute proxy form; since the peer answers with the request line
        // it got, a body of "GET /path?q=1 HTTP/1.1" shows the service rewrote it to the path
        // form. Reading to end of stream also needs the connection closed after the answer.
        connect(8080).use { s ->
            s.getOutputStream().write("GET http://127.0.0.1:${peer.localPort}/path?q=1 HTTP/1.1\r\nHost: x\r\nProxy-Connection: keep-alive\r\n\r\n".toByteArray())
            val answer = s.getInputStream().readBytes().decodeToString()
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("\r\n\r\nGET /path?q=1 HTTP/1.1"))
        }
        // CONNECT must be answered with the established line and a blank line, after which bytes
        // flow both ways, so the echo returns.
        connect(8080).use { s ->
            s.getOutputStream().write("CONNECT 127.0.0.1:${peer.localPort} HTTP/1.1\r\nHost: x\r\n\r\n".toByteArray())
            val reader = s.getInputStream().bufferedReader()
            assertEquals("HTTP/1.1 200 Connection established", reader.readLine())
            assertEquals("", reader.readLine())
            s.getOutputStream().write("ping\n".toByteArray())
            assertEquals("echo:ping", reader.readLine())
        }
        // The tether service must have posted a foreground notification.
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        controller.destroy()
        assertTrue(logs().containsAll(listOf("Tether service started", "Tether service stopped")))
    }

    /** A proxy or server that reads one payload, answers it with 200 OK and echoes one line; gives the payload read. */
    private fun payloadPeer(server: ServerSocket): () -> String {
        // Reads one byte at a time until the header block ends, so no byte after the payload is
        // taken early; a new buffered reader then reads the line to echo. The returned lambda
        // reads the payload once the exchange is done.
        var payload = ""
        thread {
            server.accept().use { s ->
                val input = s.getInputStream()
                while (!payload.endsWith("\r\n\r\n")) payload += input.read().toChar()
                s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".toByteArray())
                s.getOutputStream().write("echo:${input.bufferedReader().readLine()}\n".toByteArray())
            }
        }
        return { payload }
    }

    @Test
    fun injectorSendsThePayloadToTheProxyAndRelays() {
        val proxy = ServerSocket(0, 50, loopback)
        val payload = payloadPeer(proxy)
        val bundle = Bundle().apply {
            // With inInject the service connects to the proxy and sends the payload filled from
            // server and serverPort.
            putString("server", "vpn.example.com"); putInt("serverPort", 443)
            putString("proxy", "127.0.0.1"); putInt("proxyPort", proxy.localPort)
            putString("payload", "CONNECT [host_port] HTTP/1.1[crlf]Host: [host][crlf][crlf]"); putBoolean("inInject", true)
        }
        val controller = Robolectric.buildService(JService::class.java, Intent().putExtras(bundle)).create().startCommand(0, 1)
        connect(11410).use { s ->
            s.getOutputStream().write("ping\n".toByteArray())
            assertEquals("echo:ping", s.getInputStream().bufferedReader().readLine())
        }
        // Read before destroy, while the service's listener still exists.
        val loopbackOnly = controller.get().serverSocket.inetAddress.isLoopbackAddress
        // [host_port] becomes vpn.example.com:443, [host] becomes vpn.example.com and [crlf]
        // becomes CRLF.
        assertEquals("CONNECT vpn.example.com:443 HTTP/1.1\r\nHost: vpn.example.com\r\n\r\n", payload())
        assertTrue(logs().toString(), logs().containsAll(listOf("Proxy: 127.0.0.1:${proxy.localPort}", "Proxy answer: HTTP/1.1 200 OK")))
        controller.destroy()
        assertTrue(loopbackOnly)
    }

    @Test
    fun sniInjectorClosesThePlainSocketItProbesTheServerWith() {
        val server = ServerSocket(0, 50, loopback)
        // Only server, port and sni are given, no payload.
        val bundle = Bundle().apply { putString("server", "127.0.0.1"); putInt("serverPort", server.localPort); putString("sni", "s.test") }
        val controller = Robolectric.buildService(JService::class.java, Intent().putExtras(bundle)).create().startCommand(0, 1)
        val client = connect(11410)
        try {
            server.accept().use { probe ->
                probe.soTimeout = 5000
                // Read returns -1 only when the service closes its probe socket; if it stayed open
                // the 5 s timeout would throw and fail the test.
                assertEquals(-1, probe.getInputStream().read())
            }
        } finally {
            client.close()
            server.close()
            controller.destroy()
        }
    }

    @Test
    fun sslPayloadIsSentInsideTlsAndRelays() {
        // The empty temp file is deleted so keytool creates the key store at that path.
        val store = File.createTempFile("tls", ".p12").apply { delete() }
        val password = "secret".toCharArray()
        // keytool from the running JDK makes an RSA key pair for CN=front.test in a PKCS12 store,
        // with store and key password both "secret".
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", store.path, "-storetype", "PKCS12",
            "-storepass", "secret", "-keypass", "secret", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=front.test").start().waitFor()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, password) } }, password) }
        // A TLS server on the loopback address with that key; the peer therefore reads the payload
        // only after the TLS handshake.
        val server = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.serverSocketFactory.createServerSocket(0, 50, loopback)
        val payload = payloadPeer(server)
        val bundle = Bundle().apply {
            putString("server", "127.0.0.1"); putInt("serverPort", server.localPort)
            // [sni] fills the Host header, which the test expects to read as front.test.
            putString("payload", "GET / HTTP/1.1[crlf]Host: [sni][crlf][crlf]"); putString("sni", "front.test")
        }
        val controller = Robolectric.buildService(InjectorService::class.java, Intent().putExtras(bundle)).create().startCommand(0, 1)
        connect(11410).use { s ->
            s.getOutputStream().write("ping\n".toByteArray())
            assertEquals("echo:ping", s.getInputStream().bufferedReader().readLine())
        }
        val loopbackOnly = controller.get().serverSocket!!.inetAddress.isLoopbackAddress
        assertEquals("GET / HTTP/1.1\r\nHost: front.test\r\n\r\n", payload())
        controller.destroy()
        assertTrue(loopbackOnly)
        server.close()
    }

    @Test
    fun payloadPlaceholdersAreFilledIn() {
        // [crlf] becomes CRLF, [host_port] "h:80", [port] "80", [sni] "s", [cr] CR and [lf] LF, so
        // the tail [cr][lf][lf] gives "\r\n\n".
        assertEquals("GET / HTTP/1.1\r\nHost: h:80\r\nX: 80 s\r\n\n",
            TrafficDelta.expandPayload("GET / HTTP/1.1[crlf]Host: [host_port][crlf]X: [port] [sni][cr][lf][lf]", "h", 80, "s"))
    }

    @Test
    fun timerLogsTheTimeLeftCountsItDownAndStopsWhenItIsUp() {
        val settings = MMKV.p("SETTING")
        // 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000: one day, hour, minute and
        // second, logged as 1d:01h:01m:01s.
        settings.encode("userTime", 90_061_000L)
        val controller = Robolectric.buildService(TimerService::class.java, Intent()).create().startCommand(0, 1)
        assertEquals("Time left: 1d:01h:01m:01s", logs().last())
        // idleFor moves the main looper clock 3 s forward, running the ticks that lower the stored
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(settings.decodeLong("userTime", 0L) < 90_061_000L)
        // 125,000 ms is 2 minutes and 5 seconds; the second start reads the stored time again and
        // leaves out the zero day and hour parts.
        settings.encode("userTime", 125_000L)
        controller.startCommand(0, 2)
        assertEquals("Time left: 2m:05s", logs().last())
        controller.destroy()

        // A restart, here the system's sticky one with no intent, replaces the running timer.
        settings.encode("userTime", 200L)
        // This service starts with 200 ms; the start with a null intent follows after 125,000 ms
        // is stored.
        val restarted = Robolectric.buildService(TimerService::class.java, Intent()).create().startCommand(0, 1)
        settings.encode("userTime", 125_000L)
        (restarted.get() as Service).onStartCommand(null, 0, 2)
        // After 600 ms a timer still counting the 200 ms would be up, so the service not having
        // stopped itself means it counts from the newer value.
        Thread.sleep(600)
        assertFalse(shadowOf(restarted.get()).isStoppedBySelf)
        restarted.destroy()

        // 50 ms runs out almost at once; waitFor polls until the service stops itself and the
        // time-up line is logged.
        settings.encode("userTime", 50L)
        val shortRun = Robolectric.buildService(TimerService::class.java, Intent()).create().startCommand(0, 1)
        waitFor("time up") { shadowOf(shortRun.get()).isStoppedBySelf }
        assertTrue(logs().contains("Your time is up, the VPN stops"))
    }

    @Test
    fun pingServiceLogsTheAnswerTime() {
        // The ping target comes from the default store; the loopback address answers quickly.
        MMKV.defaultMMKV().encode("pingHost", "127.0.0.1")
        val controller = Robolectric.buildService(PingService::class.java, Intent()).create().startCommand(0, 1)
        waitFor("ping") { logs().any { it.startsWith("Ping 127.0.0.1 took ") } }
        controller.destroy()
        assertTrue(logs().containsAll(listOf("Pinger service started", "Pinger service stopped")))
    }

    @Test
    fun dnsttStopsWithoutExtrasAndRunsTheClientWithThem() {
        // Without extras the service stops itself during its first start.
        val bare = Robolectric.buildService(DnsttService::class.java, Intent()).create().startCommand(0, 1)
        assertTrue(shadowOf(bare.get()).isStoppedBySelf)
        bare.destroy() // as the system does after stopSelf, so its receiver does not outlive the test

        // A free port is found by binding and closing a socket, then given to the client as its
        // local listen address.
        val port = ServerSocket(0).use { it.localPort }
        val bundle = Bundle().apply {
            // The command lists the resolver, a 64-character key made of 32 "ab" pairs, the domain
            // and the local address; dnsttDns and titleService are logged and shown separately.
            putString("cmd", "-udp 127.0.0.1:53 -pubkey ${"ab".repeat(32)} t.example.com 127.0.0.1:$port")
            putString("dnsttDns", "127.0.0.1"); putString("titleService", "DNSTT")
        }
        val controller = Robolectric.buildService(DnsttService::class.java, Intent().putExtras(bundle)).create().startCommand(0, 1)
        connect(port).close()
        // Connecting to the client's local port causes it to log a stream line.
        waitFor("dnstt stream line") { logs().any { it.startsWith("Dnstt:  stream from") } }
        assertTrue(logs().contains("Dnstt DNS: 127.0.0.1"))
        assertTrue(logs().any { it.startsWith("Dnstt:  begin session: domain t.example.com via udp 127.0.0.1:53") })
        // titleService becomes the title of the foreground notification.
        assertEquals("DNSTT", shadowOf(controller.get()).lastForegroundNotification.extras.getString("android.title"))
        // A second start replaces the running client, which frees the local port for the new one.
        controller.startCommand(0, 2)
        // Two begin-session lines mean the second client started on the same port; the service
        // must still be running.
        waitFor("second dnstt session") { logs().count { it.startsWith("Dnstt:  begin session") } == 2 }
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        assertTrue(logs().contains("DNSTT service stopped"))
        // Fed "short" directly, the listener logs only the "Dnstt: " prefix.
        DnsttOnLineListener().onLine("short")
        assertEquals("Dnstt: ", logs().last())
    }

    /** The versions a TLS ClientHello (without its record header) offers: supported_versions, else its client version. */
    private fun offeredVersions(hello: ByteArray): List<Int> {
        // Reads a big-endian 16-bit value at offset i.
        fun u16(i: Int) = ((hello[i].toInt() and 255) shl 8) or (hello[i + 1].toInt() and 255)
        // The handshake header (4 bytes), client version (2) and random (32) fill offsets 0 to 37;
        // byte 38 is the session id length, so i lands after the session id.
        var i = 39 + (hello[38].toInt() and 255) // after the random and the session id
        // Skips the 2-byte cipher suite length and the suites.
        i += 2 + u16(i) // cipher suites
        // Skips the 1-byte compression length and its bytes, then the 2-byte total extensions
        // length: 1 + n + 2.
        i += 3 + (hello[i].toInt() and 255) // compression methods, extensions length
        while (i < hello.size) {
            // Extension 0x2b is supported_versions: after its 4-byte type and length comes a
            // 1-byte list length at i+4, then 2-byte versions from i+5.
            if (u16(i) == 0x2b) return (0 until (hello[i + 4].toInt() and 255) / 2).map { u16(i + 5 + 2 * it) }
            // Any other extension is skipped by its 4-byte header plus its data length.
            i += 4 + u16(i + 2)
        }
        // Without supported_versions the legacy client version at offset 4 is the only version
        // offered.
        return listOf(u16(4))
    }

    @Test
    fun tlsVersionOfSettingsIsTheProtocolOfTheInjectorsTlsSocket() {
        fun offered(position: Int): List<Int> {
            // Stores the TLS spinner position in the default store before the service starts.
            MMKV.defaultMMKV().encode("tlsVersion", position)
            val server = ServerSocket(0, 50, loopback)
            val bundle = Bundle().apply { putString("server", "127.0.0.1"); putInt("serverPort", server.localPort); putString("sni", "s.test") }
            val controller = Robolectric.buildService(InjectorService::class.java, Intent().putExtras(bundle)).create().startCommand(0, 1)
            // Connecting to the local listener makes the injector open its TLS connection to the
            // plain server below.
            val client = connect(11410)
            val hello = server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                // The 5-byte record header holds the length in bytes 3 and 4; the body read after
                // it is the ClientHello handshake message.
                val header = ByteArray(5).also(input::readFully)
                ByteArray(((header[3].toInt() and 255) shl 8) or (header[4].toInt() and 255)).also(input::readFully)
            }
            client.close()
            server.close()
            controller.destroy()
            return offeredVersions(hello)
        }
        assertEquals(listOf(0x0303), offered(0)) // TLSv1.2, the default
        assertEquals(listOf(0x0304), offered(1)) // TLSv1.3
    }
}
