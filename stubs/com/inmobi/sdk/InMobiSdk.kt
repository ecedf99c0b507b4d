// Stand-in for the InMobi SDK (obfuscated internals used by non-app dispatch cases).
package com.inmobi.sdk

interface SdkInitializationListener

object InMobiSdk {
    fun c(listener: SdkInitializationListener, accountId: String) {}
}
