package unnamed

import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import java.io.IOException
import java.util.Vector

/**
 * One SSH connection (JSch). PayloadRunnable case 14 runs receiveLoop() on its own thread and, when
 * it fails, closes the transport and tells primaryHandler and every messageHandlers record.
 */
class SshTransport(private val host: String, private val port: Int, private val user: String, private val password: String,
                   @JvmField val primaryHandler: Handler?) {
    interface Handler {
        @Throws(IOException::class)
        fun handleFailure(e: IOException)

        fun onConnected(transport: SshTransport) = Unit
    }

    @JvmField
    val messageHandlers = Vector<HandlerRecord>()

    @Volatile
    var session: Session? = null
        private set

    @Volatile
    private var closed = false

    /** Connects and authenticates, then returns only when disconnect() is called; a lost connection throws. */
    @Throws(IOException::class)
    fun receiveLoop() {
        val connected = try {
            JSch().getSession(user, host, port).apply {
                setPassword(password)
                setConfig("StrictHostKeyChecking", "no")
                setServerAliveInterval(30_000)
                connect(15_000)
            }
        } catch (e: JSchException) {
            throw IOException("SSH connection to $host:$port failed: " + e.message, e)
        }
        session = connected
        if (closed) return connected.disconnect()
        primaryHandler?.onConnected(this)
        while (!closed && connected.isConnected) {
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                break
            }
        }
        if (!closed) throw IOException("SSH connection to $host:$port lost")
    }

    fun close(e: IOException?, useDisconnect: Boolean) {
        closed = true
        session?.disconnect()
    }

    fun disconnect() = close(null, true)
}
