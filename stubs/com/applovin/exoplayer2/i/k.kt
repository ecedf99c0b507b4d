// Stand-in for the ExoPlayer copy inside the AppLovin SDK (obfuscated): only what the non-app
// cases of unnamed.DispatchRunnable / unnamed.CallbackAdapter name.
package com.applovin.exoplayer2.i

class k : com.applovin.exoplayer2.c.i()

class c_2 { companion object { fun a(c: c_2, buffer: k) {} } }

class d_2 {
    fun a(buffer: k) {}
}
