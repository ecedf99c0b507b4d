package unnamed

import android.content.Context
import android.os.Bundle
import com.welrovio.vpn_status.VpnStatus
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import kotlin.math.abs

/**
 * The bytes moved between two samples of running totals (TrafficHistory.computeRange); and, built
 * from an injector client, the connection to the proxy or server that opens with the payload.
 */
class TrafficDelta {
    @JvmField
    var download = 0L

    @JvmField
    var upload = 0L

    constructor(a: TrafficSample, b: TrafficSample) {
        download = abs(b.download - a.download)
        upload = abs(b.upload - a.upload)
    }

    private var client: Socket? = null
    private var bundle: Bundle? = null

    /** JService's connector (kind 26): client is the local connection, bundle the connect settings. */
    constructor(client: Socket, kind: Int, bundle: Bundle) {
        this.client = client
        this.bundle = bundle
    }

    /**
     * Connects to "proxy":"proxyPort" (or "server":"serverPort" without a proxy), over TLS with the
     * SNI and the TLS version of Settings when the bundle has "sni", sends the payload with its
     * placeholders filled in and takes the HTTP answer off the stream (anything else the peer sends
     * first goes on to the client). Returns the connected socket.
     */
    fun connect(context: Context): Socket {
        val settings = bundle!!
        val server = settings.getString("server").orEmpty()
        val port = settings.getInt("serverPort")
        val proxy = settings.getString("proxy")
        val host = proxy ?: server
        val hostPort = if (proxy != null) settings.getInt("proxyPort") else port
        val remote = if (settings.containsKey("sni")) ProfileEntry.createTlsSocket(context, hostPort, host, settings.getString("sni"))
        else Socket().apply { connect(InetSocketAddress(host, hostPort), 15_000) }
        val payload = expandPayload(settings.getString("payload").orEmpty(), server, port, settings.getString("sni").orEmpty())
        remote.getOutputStream().apply { write(payload.toByteArray(Charsets.ISO_8859_1)); flush() }
        val seen = StringBuilder()
        remote.soTimeout = 5000
        try {
            val input = remote.getInputStream()
            while ((seen.length < 5 && "HTTP/".startsWith(seen)) || (seen.startsWith("HTTP/") && !seen.endsWith("\r\n\r\n"))) {
                val b = input.read()
                if (b < 0) break
                seen.append(b.toChar())
            }
        } catch (ignored: SocketTimeoutException) {
        }
        remote.soTimeout = 0
        if (seen.startsWith("HTTP/")) VpnStatus.logInfo("Proxy answer: " + seen.lineSequence().first())
        else if (seen.isNotEmpty()) client!!.getOutputStream().write(seen.toString().toByteArray(Charsets.ISO_8859_1))
        return remote
    }

    companion object {
        /** Fills in [host], [port], [host_port], [sni] and the line breaks [crlf], [cr], [lf]. */
        @JvmStatic
        fun expandPayload(payload: String, host: String, port: Int, sni: String): String = payload
            .replace("[host_port]", "$host:$port").replace("[host]", host).replace("[port]", port.toString())
            .replace("[sni]", sni).replace("[crlf]", "\r\n").replace("[cr]", "\r").replace("[lf]", "\n")
    }
}
