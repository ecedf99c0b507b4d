/*
 * Checks that a host accepts a TCP connection, then times a second connect. It stores a label and
 * color in the adapter's results at the given index and refreshes the latency view. An empty host
 * does nothing, leaving both untouched. The socket calls block the calling thread; only the view
 * update is switched to Dispatchers.Main.
 */
package unnamed

import android.graphics.Color
import com.google.android.material.textview.MaterialTextView
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pingHostTask(host: String, port: Int, resultHolder: ServerAdapter, index: Int, latencyView: MaterialTextView) {
    if (host.isNotEmpty()) {
        // Reachability check with a 2.5 s connect timeout
        val reachable = try {
            val socket = Socket()
            socket.connect(InetSocketAddress(host, port), 2500)
            socket.close()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }

        if (reachable) {
            // Latency is the duration of a plain connect, -1 when it fails
            val latency = try {
                // This is a separate connect, so it can fail even after the reachability check
                // succeeded; the value is then -1.
                val socket = Socket()
                val start = System.currentTimeMillis()
                socket.connect(InetSocketAddress(host, port), 2500)
                val elapsed = System.currentTimeMillis() - start
                socket.close()
                elapsed
            } catch (e: IOException) {
                e.printStackTrace()
                -1L
            }

            // For example, 80 ms gives green, 180 ms gives magenta, and 300 ms or a failed -1
            // gives red.
            val color = when (latency) {
                in 0..100 -> Color.GREEN
                in 101..250 -> Color.MAGENTA
                else -> Color.RED
            }

            resultHolder.results[index] = Pair("$latency ms", color)
        } else {
            // An unreachable host stores the empty-ping text in gray instead of a millisecond
            // value.
            resultHolder.results[index] = Pair(resultHolder.context.getString(R.string.empty_ping), Color.GRAY)
        }

        withContext(Dispatchers.Main) {
            updateLatencyView(resultHolder, index, latencyView)
        }
    }
}
