/*
 * Serves one accepted proxy client on its own thread. It reads the request head, then either
 * answers CONNECT and tunnels raw bytes, or opens the origin and resends the request in path form.
 * Both cases end in one relay: an extra thread copies client to remote while run copies remote to
 * client and waits for it. Both sockets are closed in finally.
 */
package unnamed

import com.welrovio.common.service.SocketThread
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/**
 * One client of TetherService's HTTP proxy: CONNECT host:port opens a tunnel, any other request
 * ("GET http://host/path HTTP/1.1") goes to its host in origin form; then bytes flow both ways.
 */
class TetherClientThread(private val client: Socket) : Thread() {
    override fun run() {
        var remote: Socket? = null
        try {
            val head = readHead(client.getInputStream()) ?: return
            val lines = head.split("\r\n").filter { it.isNotEmpty() }
            // For "CONNECT h:443 HTTP/1.1" the target is h:443; a request line with no third part
            // gets HTTP/1.0.
            val (method, target, version) = lines.first().split(" ").let { Triple(it[0], it[1], it.getOrElse(2) { "HTTP/1.0" }) }
            if (method.equals("CONNECT", ignoreCase = true)) {
                // Splitting at the last colon takes the port from the end; a missing or
                // non-numeric port throws and ends in the 502 reply.
                remote = open(target.substringBeforeLast(':'), target.substringAfterLast(':').toInt())
                client.getOutputStream().write("$version 200 Connection established\r\n\r\n".toByteArray())
            } else {
                val uri = URI(target)
                remote = open(uri.host, if (uri.port > 0) uri.port else 80)
                val path = uri.rawPath.ifEmpty { "/" } + (uri.rawQuery?.let { "?$it" } ?: "")
                val headers = lines.drop(1).filterNot { it.startsWith("Proxy-", ignoreCase = true) }
                val request = "$method $path $version\r\n" + headers.joinToString("") { "$it\r\n" } + "\r\n"
                remote.getOutputStream().write(request.toByteArray(Charsets.ISO_8859_1))
            }
            val peer: Socket = remote
            val upload = Thread { SocketThread.relay(client, peer) }.apply { start() }
            SocketThread.relay(peer, client)
            upload.join()
        } catch (e: Exception) {
            // remote is set only after open succeeds, so the 502 is sent only when no remote
            // connection exists.
            if (remote == null) runCatching { client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".toByteArray()) }
        } finally {
            runCatching { client.close() }
            runCatching { remote?.close() }
        }
    }

    private fun open(host: String, port: Int) = Socket().apply { connect(InetSocketAddress(host, port), 10_000) }

    /** The request line and headers, up to the empty line; null if the client closes first. */
    private fun readHead(input: InputStream): String? {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            // A head over about 64 KiB is treated like a client that closed.
            if (b < 0 || head.length > 65_536) return null
            head.append(b.toChar())
        }
        return head.toString()
    }
}
