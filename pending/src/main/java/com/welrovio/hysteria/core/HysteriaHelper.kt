package com.welrovio.hysteria.core

import android.content.Context
import android.content.Intent
import unnamed.d01

object HysteriaHelper {

    @JvmStatic
    fun sendStopBroadcast(context: Context) {
        // The action includes the leading "::", and a receiver must match it exactly.
        val intent = Intent("::stopTunnelService")
        d01.a(context).c(intent)
    }
}
