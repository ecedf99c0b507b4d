package unnamed

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * Copies one direction of a relayed connection (mode 0: socket to socket, mode 1: stream to stream)
 * and closes the destination when the source ends; closeSource also closes the source then.
 */
class StreamRelayThread(private val from: InputStream, private val to: OutputStream, private val closeSource: Boolean, val mode: Int = 1) : Thread() {
    constructor(from: Socket, to: Socket, closeSource: Boolean, mode: Int = 0) : this(from.getInputStream(), to.getOutputStream(), closeSource, mode)

    override fun run() {
        try {
            val buffer = ByteArray(8192)
            while (true) {
                val read = from.read(buffer)
                if (read < 0) break
                to.write(buffer, 0, read)
                to.flush()
            }
        } catch (ignored: IOException) {
        } finally {
            runCatching { to.close() }
            if (closeSource) runCatching { from.close() }
        }
    }
}
