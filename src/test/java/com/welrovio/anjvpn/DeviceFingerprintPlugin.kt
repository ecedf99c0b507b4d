package com.welrovio.anjvpn

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowBuild

/**
 * Gives the Robolectric device a fingerprint of its own before each test's app is created, so
 * JApplication.onCreate (which skips everything under the fingerprint "robolectric") runs its
 * whole setup as on a device. Registered in META-INF/services.
 */
class DeviceFingerprintPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = ShadowBuild.setFingerprint("anjvpn/test-device")
}
