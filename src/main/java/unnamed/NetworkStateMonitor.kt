package unnamed

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device has a connected network now (a reconnect only makes sense then). */
class NetworkStateMonitor(private val context: Context) {
    fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
