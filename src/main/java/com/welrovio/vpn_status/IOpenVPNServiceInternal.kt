package com.welrovio.vpn_status

import android.os.IInterface

/** Binder interface of the OpenVPN service (see IOpenVPNServiceInternal$Stub for the calls). */
interface IOpenVPNServiceInternal : IInterface {
    fun isVpnReady(z: Boolean): Boolean
}
