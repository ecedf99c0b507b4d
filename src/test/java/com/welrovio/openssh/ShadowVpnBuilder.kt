package com.welrovio.openssh

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Hands out a VPN interface (one end of a pipe), which Robolectric's VpnService.Builder.establish does
 * not, and skips the Builder's app check, which needs a system package manager that Robolectric lacks.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    fun verifyApp(packageName: String) {
    }

    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[0]
}
