// Stand-in for the ExoPlayer copy inside the AppLovin SDK (obfuscated): only what the non-app
// cases of unnamed.DispatchRunnable / unnamed.CallbackAdapter name.
package com.applovin.exoplayer2.b

import com.applovin.exoplayer2.v

class g {
    class a { companion object { fun f(a: a, format: v, h: com.applovin.exoplayer2.c.h) {} } }
}
