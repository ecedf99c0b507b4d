package unnamed

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Vibrator
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovio.common.service.PingService
import com.welrovio.vpn_status.TrafficData
import com.welrovio.vpn_status.VpnStatus

private var tunnelUp = false

/**
 * A tunnel's state, passed to VpnStatus as StatusCallbackHandler passes it. While the tunnel is
 * connected, TrafficData samples the app's traffic and PingService runs; both stop with any other state.
 * The phone vibrates briefly when the tunnel connects, unless vibrate is off in Settings.
 */
@Synchronized
fun Service.reportState(level: ConnectionState) {
    val resId = when (level) {
        ConnectionState.CONNECTED -> R.string.state_connected
        ConnectionState.CONNECTING -> R.string.state_connecting
        else -> R.string.state_disconnected
    }
    VpnStatus.updateState(level.name, "", resId, level, null)
    if (tunnelUp == (level == ConnectionState.CONNECTED)) return
    tunnelUp = !tunnelUp
    val ping = Intent(this, PingService::class.java)
    if (tunnelUp) {
        TrafficData.start()
        startService(ping)
        @Suppress("DEPRECATION")
        if (settingsPreferences().getBoolean("vibrate", true)) (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    } else {
        TrafficData.stop()
        stopService(ping)
    }
}

/**
 * A tunnel service's local broadcasts: TunnelVpnService's successful start is the tunnel's connected
 * state; its failed start, its revoke and "::stopTunnelService" stop the tunnel.
 */
open class TunnelReceiver(private val service: Service) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) =
        if (intent.getBooleanExtra("tunnelVpnStartSuccessExtra", false)) service.reportState(ConnectionState.CONNECTED) else service.stopSelf()

    fun register(vararg actions: String) = LocalBroadcastManager.getInstance(service).registerReceiver(this,
        IntentFilter("::stopTunnelService").apply { (actions.toList() + "tunnelVpnStartBroadcast" + "tunnelVpnDisconnectBroadcast").forEach(::addAction) })

    fun unregister() = LocalBroadcastManager.getInstance(service).unregisterReceiver(this)
}
