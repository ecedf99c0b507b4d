/*
 * Routes the result of one interstitial ad load back into the activity that asked for it, and the
 * integer ad type names that activity. On failure the activity's stored ad is cleared. On success
 * the ad is stored in that activity and given a full-screen content callback made for that
 * activity, and for three of the types it is shown at once. The ad type must match the host's real
 * class, because each branch casts the host to one concrete activity type and a mismatch throws
 * ClassCastException.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.welrovio.anjvpn.presentation.ContestActivity
import com.welrovio.anjvpn.presentation.CustomActivity
import com.welrovio.anjvpn.presentation.HomeActivity
import com.welrovio.anjvpn.presentation.SpeedTestActivity
import com.welrovio.anjvpn.presentation.TetherActivity

/**
 * Interstitial ad load callback shared by several activities;
 * the ad type selects the host activity.
 */
class AdLoadCallback(
    private val hostActivity: AppCompatActivity,
    private val adType: Int
) : InterstitialAdLoadCallback() {

    /**
     * Clearing the stored ad leaves the host with no ad ready, and the home branch also resets its
     * interstitialShown flag. Any ad type other than the four named ones, AD_TYPE_TETHER included,
     * falls to the tether branch.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        when (adType) {
            AD_TYPE_HOME -> (hostActivity as HomeActivity).apply {
                interstitialAd = null
                interstitialShown = false
            }
            AD_TYPE_CONTEST -> (hostActivity as ContestActivity).interstitialAd = null
            AD_TYPE_SPEED_TEST -> (hostActivity as SpeedTestActivity).interstitialAd = null
            AD_TYPE_CUSTOM -> (hostActivity as CustomActivity).interstitialAd = null
            else -> (hostActivity as TetherActivity).interstitialAd = null
        }
    }

    /**
     * Home and contest ads are only stored and wired to their callback here. Speed-test, custom
     * and tether ads are shown as soon as they load.
     */
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        when (adType) {
            AD_TYPE_HOME -> (hostActivity as HomeActivity).apply {
                this.interstitialAd = interstitialAd
                // Inside apply, interstitialAd is the loaded-ad parameter, which shadows the
                // activity's property, so the callback is set on the new ad.
                interstitialAd.fullScreenContentCallback = HomeAdCallback(hostActivity)
            }
            AD_TYPE_CONTEST -> (hostActivity as ContestActivity).apply {
                this.interstitialAd = interstitialAd
                interstitialAd.fullScreenContentCallback = ContestAdCallback(hostActivity)
            }
            AD_TYPE_SPEED_TEST -> (hostActivity as SpeedTestActivity).apply {
                this.interstitialAd = interstitialAd
                interstitialAd.fullScreenContentCallback = SpeedTestAdCallback(hostActivity)
                this.interstitialAd?.show(hostActivity)
            }
            AD_TYPE_CUSTOM -> (hostActivity as CustomActivity).apply {
                this.interstitialAd = interstitialAd
                interstitialAd.fullScreenContentCallback = CustomAdCallback(hostActivity)
                this.interstitialAd?.show(hostActivity)
            }
            else -> (hostActivity as TetherActivity).apply {
                this.interstitialAd = interstitialAd
                interstitialAd.fullScreenContentCallback = TetherAdCallback(hostActivity)
                this.interstitialAd?.show(hostActivity)
            }
        }

    }

    companion object {
        const val AD_TYPE_CONTEST = 0
        const val AD_TYPE_CUSTOM = 1
        const val AD_TYPE_HOME = 2
        const val AD_TYPE_SPEED_TEST = 3
        const val AD_TYPE_TETHER = 4
    }
}
