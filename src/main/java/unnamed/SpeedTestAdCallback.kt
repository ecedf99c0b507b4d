/*
 * Full-screen ad callback for SpeedTestActivity. It clears the activity's interstitialAd as soon
 * as the ad shows, and shows a message once the user dismisses the ad.
 */
package unnamed

import android.content.Context
import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.anjvpn.presentation.SpeedTestActivity

class SpeedTestAdCallback(private val activity: SpeedTestActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        val context: Context = activity
        MessageDialogUtil.showMessage(
            context,
            false,
            context.getString(R.string.message_speed_test_closed)
        )
    }

    override fun onAdShowedFullScreenContent() {
        // Later reads of interstitialAd find null, so code that checks this field will not show
        // this ad again.
        activity.interstitialAd = null
    }
}
