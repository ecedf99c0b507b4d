package com.welrovio.vpn_status

import android.content.Intent
import android.os.IInterface
import unnamed.ConnectionState

/** One-way callbacks from the status service (see IStatusCallbacks$Stub for the codes). */
interface IStatusCallbacks : IInterface {
    fun onByteCount(inBytes: Long, outBytes: Long)
    fun onLogMessage(message: String?)
    fun onStateChanged(state: String?, message: String?, resId: Int, level: ConnectionState?, intent: Intent?)
    fun onStatusUpdate(update: StatusUpdate?)
}
