package com.welrovio.common.tunnel

import com.welrovio.vpn_status.VpnStatus
import unnamed.OnLineListener

class DnsttOnLineListener : OnLineListener {

    override fun onLine(line: String) {
        // Drops the first 19 characters of each line. A line shorter than 19 characters throws
        // StringIndexOutOfBoundsException.
        val log = line.substring(19)
        VpnStatus.logInfo("Dnstt: $log")
    }
}
