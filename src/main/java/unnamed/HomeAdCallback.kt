package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.anjvpn.presentation.HomeActivity

/** Full-screen events of the home interstitial: it is shown once, then dropped. */
class HomeAdCallback(val activity: HomeActivity) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        activity.interstitialShown = true
    }

    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
    }
}
