/*
 * Sends the tunnel stop action as an in-process local broadcast, so only receivers registered
 * through LocalBroadcastManager in this app receive it.
 */
package com.welrovio.hysteria.core

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object HysteriaHelper {

    @JvmStatic
    fun sendStopBroadcast(context: Context) {
        val intent = Intent("::stopTunnelService")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
