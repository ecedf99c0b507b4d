/*
 * Swaps the earn-points button for the loading spinner and requests a rewarded ad. Once loaded,
 * the ad is stored in the activity, given ContestAdCallback for its full-screen events and shown
 * at once, with ContestCallback as the reward listener.
 */
package unnamed

import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.welrovio.anjvpn.presentation.ContestActivity

/** Mode 4: the earn-points button loads a rewarded ad and shows it; ContestCallback gets the reward. */
class ButtonClickListener(private val activity: ContestActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.apply {
            btnEarnPoints.visibility = View.INVISIBLE
            pbLoadingAd.visibility = View.VISIBLE
            RewardedAd.load(this, getString(R.string.admob_rewarded_contest), AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        // Keeps a reference to the ad in the activity while it is on screen.
                        rewardedAd = ad
                        ad.fullScreenContentCallback = ContestAdCallback(activity)
                        ad.show(activity, ContestCallback(activity, 4))
                    }

                    // Restores the button so the user can try again; no ad is stored.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        btnEarnPoints.visibility = View.VISIBLE
                        pbLoadingAd.visibility = View.INVISIBLE
                    }
                })
        }
    }
}
