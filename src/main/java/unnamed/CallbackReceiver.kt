package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.blinkt.openvpn.api.AppRestrictions

/** Broadcast receiver with a mode: 4 applies the managed app restrictions again when they change. */
class CallbackReceiver(val restrictions: AppRestrictions, val mode: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (mode) {
            4 -> AppRestrictions.b(context)
        }
    }
}
