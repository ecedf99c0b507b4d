package unnamed

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.welrovio.anjvpn.presentation.CustomActivity

/** Banner of CustomActivity (mode 1): shown once loaded, hidden when loading fails. */
class BannerAdListener(private val activity: CustomActivity, private val mode: Int) : AdListener() {
    override fun onAdLoaded() {
        activity.mAdView.visibleIf(true)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        activity.mAdView.hide()
    }
}
