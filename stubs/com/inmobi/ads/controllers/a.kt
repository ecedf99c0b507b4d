// Stand-in for the InMobi SDK ad controllers (library-internal, obfuscated).
package com.inmobi.ads.controllers

import com.inmobi.ads.InMobiAdRequestStatus

class a {
    companion object {
        fun a(controller: a, request: Any?, response: Any?) {}
    }
}

class e {
    companion object {
        fun x(controller: a, e: e, status: InMobiAdRequestStatus) {}
    }
}
