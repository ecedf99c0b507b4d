/*
 * A started-only service (onBind returns null) that launches a PingTask on an IO coroutine scope
 * each time it is started. It keeps the returned Job so that onDestroy can cancel it and also
 * destroy pingProcess if one is set. Both start and stop are logged under the "Pinger" label.
 */
package com.welrovio.common.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.welrovio.common.R
import com.welrovio.vpn_status.VpnStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import unnamed.CoroutineLauncher
import unnamed.MessageDialogUtil
import unnamed.PingTask

class PingService : Service() {
    private val label = "Pinger"
    /**
     * Nothing in this class assigns this; onDestroy only destroys it when it is non-null.
     */
    var pingProcess: Process? = null
    var job: Job? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        pingProcess?.destroy()
        job?.cancel()
        VpnStatus.logInfo(String.format(getString(R.string.service_stopped), label))
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        job = CoroutineLauncher.launch(MessageDialogUtil.createScope(Dispatchers.IO), null, PingTask(this, null), 3)
        VpnStatus.logInfo(String.format(getString(R.string.service_started), label))

        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY
    }
}
