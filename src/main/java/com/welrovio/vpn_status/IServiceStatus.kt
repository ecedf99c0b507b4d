package com.welrovio.vpn_status

import android.os.IInterface
import android.os.ParcelFileDescriptor

/** Binder interface of the status service (see IServiceStatus$Stub for the calls). */
interface IServiceStatus : IInterface {
    fun getStatusMessage(): String?
    fun getTrafficHistory(): TrafficHistory?
    fun register(callbacks: IStatusCallbacks?): ParcelFileDescriptor?
}
