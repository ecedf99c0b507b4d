/*
 * Reacts to a full-screen ad on the contest screen: once it shows, the held rewarded ad is cleared
 * and the loading indicator gives way to the earn-points button; once it is dismissed, isReady is
 * cleared.
 */
package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.anjvpn.presentation.ContestActivity

class ContestAdCallback(val contestActivity: ContestActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        contestActivity.isReady = false
    }

    override fun onAdShowedFullScreenContent() {
        contestActivity.rewardedAd = null
        contestActivity.btnEarnPoints.visibility = android.view.View.VISIBLE
        contestActivity.pbLoadingAd.visibility = android.view.View.INVISIBLE
    }
}
