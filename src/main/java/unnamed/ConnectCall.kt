package unnamed

import java.io.IOException

/** An HTTP call being connected, as the connect-timeout watchdog (ActionRunnable 11) fails it. */
fun interface ConnectCall {
    fun fail(e: IOException)
}
