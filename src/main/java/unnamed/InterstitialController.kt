package unnamed

import com.welrovio.anjvpn.presentation.CustomActivity

/** Holds CustomActivity's interstitial until the screen is destroyed. */
class InterstitialController(private val activity: CustomActivity) {
    fun release() {
        activity.interstitialAd = null
        activity.interstitialController = null
    }
}
