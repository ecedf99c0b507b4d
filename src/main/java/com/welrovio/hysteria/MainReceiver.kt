/*
 * Turns two broadcast actions into tunnel control. A stop request becomes HysteriaHelper's local
 * stop broadcast, and a restart request is forwarded as a local broadcast of
 * HysteriaService.restartAction.
 */
package com.welrovio.hysteria

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welrovio.hysteria.core.HysteriaHelper
import com.welrovio.hysteria.core.HysteriaService
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class MainReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A null action, or any action not listed, is ignored.
        when (intent.action ?: return) {
            "tunnelServiceStop" -> HysteriaHelper.sendStopBroadcast(context)
            "tunnelServiceRestart" -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(HysteriaService.restartAction))
        }
    }
}
