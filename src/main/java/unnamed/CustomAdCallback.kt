package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.anjvpn.presentation.CustomActivity

/** Full-screen events of CustomActivity's interstitial: the ad is dropped once closed. */
class CustomAdCallback(private val activity: CustomActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
    }
}
