// Stand-in for the ExoPlayer copy inside the AppLovin SDK (obfuscated): only what the non-app
// cases of unnamed.DispatchRunnable / unnamed.CallbackAdapter name.
package com.applovin.exoplayer2.m

import android.view.Display
import com.applovin.exoplayer2.v

class m {
    class b {
        fun interface a {
            fun onDefaultDisplayChanged(display: Display?)
        }
    }

    companion object { fun a(m: m, display: Display?) {} }
}

class n {
    class a { companion object { fun c(a: a, format: v, h: com.applovin.exoplayer2.c.h) {} } }
}
