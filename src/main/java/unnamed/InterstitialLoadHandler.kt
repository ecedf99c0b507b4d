/*
 * Wraps AdLoadCallback so that a successful interstitial load also gives CustomActivity an
 * InterstitialController, which later clears both the ad and itself.
 */
package unnamed

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.welrovio.anjvpn.presentation.CustomActivity

/** CustomActivity's interstitial load callback: AdLoadCallback(activity, adType) plus the controller that releases the ad. */
class InterstitialLoadHandler(private val activity: CustomActivity, adType: Int) : InterstitialAdLoadCallback() {
    private val callback = AdLoadCallback(activity, adType)

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // The controller is set before the wrapped callback runs, so it already exists while that
        // callback handles the ad.
        activity.interstitialController = InterstitialController(activity)
        callback.onAdLoaded(interstitialAd)
    }

    /**
     * Failures go straight to the wrapped callback and create no controller.
     */
    override fun onAdFailedToLoad(error: LoadAdError) = callback.onAdFailedToLoad(error)
}
