package com.welrovio.hysteria

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welrovio.hysteria.core.HysteriaHelper
import com.welrovio.hysteria.core.HysteriaService
import unnamed.d01

class MainReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Intents with no action, or an unlisted one, are ignored.
        when (intent.action ?: return) {
            "tunnelServiceStop" -> HysteriaHelper.sendStopBroadcast(context)
            "tunnelServiceRestart" -> d01.a(context).c(Intent(HysteriaService.restartAction))
        }
    }
}
