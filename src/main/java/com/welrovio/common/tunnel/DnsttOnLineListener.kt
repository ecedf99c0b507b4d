package com.welrovio.common.tunnel

import com.welrovio.vpn_status.VpnStatus
import unnamed.OnLineListener

class DnsttOnLineListener : OnLineListener {

    override fun onLine(line: String) {
        // Drops the first 19 characters of each line; a shorter line leaves nothing.
        val log = line.drop(19)
        VpnStatus.logInfo("Dnstt: $log")
    }
}
