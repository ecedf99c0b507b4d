// Stand-in for the ExoPlayer copy inside the AppLovin SDK (obfuscated): only what the non-app
// cases of unnamed.DispatchRunnable / unnamed.CallbackAdapter name.
package com.applovin.exoplayer2.e

class a_2 {
    fun interface d {
        fun timeUsToTargetTime(timeUs: Long): Long
    }
}

class p {
    fun a(timeUs: Long): Long = timeUs
}
