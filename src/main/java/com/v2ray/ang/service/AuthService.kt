package com.v2ray.ang.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.welrovio.vpn_status.DataHolder
import com.welrovio.vpn_status.VpnStatus

/** The V2Ray account check; a failed request also finishes it (CallbackAdapter.onErrorResponse). */
class AuthService : Service() {
    override fun onBind(intent: Intent): IBinder? = null

    fun finishAuth(done: Boolean) {
        DataHolder.extras?.putBoolean("isAuth", done)
        VpnStatus.logInfo("V2Ray: authentication finished")
        stopSelf()
    }
}
