package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.anjvpn.presentation.TetherActivity

/** A shown tether interstitial is dropped once it closes. */
class TetherAdCallback(private val activity: TetherActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
    }
}
