/*
 * Robolectric tests of small shared utilities: the shift encoding, size formatting, IPv4 checks,
 * the socket relay, DispatchRunnable's hand-off to its callback and the protocols TLSSocketFactory
 * enables. Each test stands alone; only the relay test uses real loopback sockets and a second
 * thread.
 */
package com.welrovio.common

import android.os.Handler
import android.os.Looper
import com.inmobi.media.d2
import com.inmobi.media.f2
import com.welrovio.anjvpn.util.EncryptionUtil
import com.welrovio.common.service.SocketThread
import com.welrovio.common.util.CoreAppUtil
import com.welrovio.openssh.tunnel.TLSSocketFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.DispatchRunnable
import java.net.ServerSocket
import java.net.Socket
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    @Test
    fun encodeStringRoundTripsWithTheSameShiftAndEndsWithMarker() {
        // Shift 3 must round-trip text with a non-ASCII character, and "=" may appear only as the
        // two-character marker at the end.
        val encoded = EncryptionUtil.encodeString(3, "{\"servers\":[\"é\"]}")
        assertTrue(encoded.endsWith("=="))
        assertFalse(encoded.dropLast(2).contains("="))
        assertEquals("{\"servers\":[\"é\"]}", EncryptionUtil.decodeString(3, encoded))
    }

    @Test
    fun formatSizeScalesBytesBy1024AndBitsBy1000() {
        val res = RuntimeEnvironment.getApplication().resources
        // Bytes are divided by 1024 with binary units; with the bits flag the value is multiplied
        // by 8 and divided by 1000, so 1536 bytes is 12288 bits, "12.3 kbit", and 1e9 bytes is
        // "8.0 Gbit". 1 shl 40 stays "1024.0 GiB", so GiB is the largest byte unit.
        assertEquals("0 B", CoreAppUtil.formatSize(0, false, res))
        assertEquals("1.5 KiB", CoreAppUtil.formatSize(1536, false, res))
        assertEquals("12.3 kbit", CoreAppUtil.formatSize(1536, true, res))
        assertEquals("3.0 MiB", CoreAppUtil.formatSize(3L * 1024 * 1024, false, res))
        assertEquals("8.0 Gbit", CoreAppUtil.formatSize(1_000_000_000L, true, res))
        assertEquals("1024.0 GiB", CoreAppUtil.formatSize(1L shl 40, false, res))
    }

    @Test
    fun isIpv4AddressAcceptsOnlyFourOctets() {
        assertTrue(CoreAppUtil.isIpv4Address("8.8.4.4"))
        assertTrue(CoreAppUtil.isIpv4Address("255.255.255.0"))
        // Each octet must be 0 to 255, there must be exactly four, and a trailing dot or an empty
        // string fails.
        assertFalse(CoreAppUtil.isIpv4Address("256.1.1.1"))
        assertFalse(CoreAppUtil.isIpv4Address("1.1.1"))
        assertFalse(CoreAppUtil.isIpv4Address("1.1.1.1."))
        assertFalse(CoreAppUtil.isIpv4Address(""))
    }

    @Test
    fun relayCopiesEverythingAndSignalsEndOfStream() {
        // Two loopback pairs on one listener: aPeer talks to aClient and bPeer to bClient; relay
        // copies from aClient to bClient. readBytes on bPeer only returns at end of stream, so the
        // test ends only if the relay passes on aPeer's shutdownOutput; join waits at most 5 s.
        ServerSocket(0).use { server ->
            val aPeer = Socket("127.0.0.1", server.localPort)
            val aClient = server.accept()
            val bPeer = Socket("127.0.0.1", server.localPort)
            val bClient = server.accept()
            val pump = thread { SocketThread.relay(aClient, bClient) }
            aPeer.getOutputStream().write("hello relay".toByteArray())
            aPeer.shutdownOutput()
            assertEquals("hello relay", String(bPeer.getInputStream().readBytes()))
            pump.join(5000)
            listOf(aPeer, aClient, bPeer, bClient).forEach { it.close() }
        }
    }

    @Test
    fun dispatchRunnableHandsTheSourceToTheCallback() {
        var received: d2? = null
        val callback = object : f2.b {
            override fun a(source: d2, handler: Handler, callback: f2.b) { received = source }
        }
        val source = d2()
        // The test checks only that the callback receives the very same source instance.
        DispatchRunnable(13, source, Handler(Looper.getMainLooper()), callback).run()
        assertSame(source, received)
    }

    @Test
    fun tlsSocketFactoryLimitsSocketsToTlsV12AndV13() {
        // With no arguments the factory gives an unconnected socket; sorting makes the check
        // independent of protocol order.
        val socket = TLSSocketFactory().createSocket() as SSLSocket
        assertEquals(listOf("TLSv1.2", "TLSv1.3"), socket.enabledProtocols.sorted())
        socket.close()
    }
}
