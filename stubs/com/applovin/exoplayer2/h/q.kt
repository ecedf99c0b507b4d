// Stand-in for the ExoPlayer copy inside the AppLovin SDK (obfuscated): only what the non-app
// cases of unnamed.DispatchRunnable / unnamed.CallbackAdapter name.
package com.applovin.exoplayer2.h

class m

class q {
    class a { companion object { fun c(a: a, q: q, m: m) {} } }
}
