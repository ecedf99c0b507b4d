// Stand-in for the IronSource mediation SDK: IronSource.onPause/onResume (activity lifecycle,
// nothing to track here) and the internal z (obfuscated SDK core; no native ad unit until the SDK
// is initialized, which the stand-in never is).
package com.ironsource.mediationsdk

import android.app.Activity
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.model.Placement

object IronSource {
    fun onPause(activity: Activity) {}
    fun onResume(activity: Activity) {}
}

class z {
    val f = Configurations()

    fun b(): NativeAdUnit? = null

    class Configurations {
        val c = NativeAdConfigurations()
    }

    class NativeAdConfigurations {
        var a: com.ironsource.mediationsdk.model.i? = null
    }

    interface NativeAdUnit {
        fun a(ad: LevelPlayNativeAd)
        fun a(placement: Placement?)
    }

    companion object {
        private val instance = z()
        fun a(): z = instance
    }
}
