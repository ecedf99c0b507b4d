// Stand-in for the ExoPlayer copy inside the AppLovin SDK (obfuscated): only what the non-app
// cases of unnamed.DispatchRunnable / unnamed.CallbackAdapter name.
package com.applovin.exoplayer2.c

class h

open class i {
    fun interface a {
        fun releaseOutputBuffer(buffer: i?)
    }
}
