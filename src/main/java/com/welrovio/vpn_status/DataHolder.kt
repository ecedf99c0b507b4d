package com.welrovio.vpn_status

import android.os.Bundle

/** The connect settings handed to the tunnel service (TunnelVpnService reads them at start). */
object DataHolder {
    @JvmField
    var extras: Bundle? = null
}
