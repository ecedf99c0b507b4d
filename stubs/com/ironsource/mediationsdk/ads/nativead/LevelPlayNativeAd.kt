// Stand-in for the IronSource LevelPlay native ad (obfuscated fields: a placement name,
// b placement, c listener, d ad unit, g load started).
package com.ironsource.mediationsdk.ads.nativead

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.z
import java.util.concurrent.atomic.AtomicBoolean

interface LevelPlayNativeAdListener {
    fun onAdLoadFailed(ad: LevelPlayNativeAd, error: IronSourceError)
}

class LevelPlayNativeAd {
    var a: String? = null
    var b: Placement? = null
    var c: LevelPlayNativeAdListener? = null
    var d: z.NativeAdUnit? = null
    val g = AtomicBoolean()
}
