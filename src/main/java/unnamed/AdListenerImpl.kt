package unnamed

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/** Banner listener: 0 contest (the AdView), 2 games list (its ad container); a failed banner is hidden. */
class AdListenerImpl(private val activity: AppCompatActivity, private val mode: Int) : AdListener() {
    private fun banner(): View? = activity.findViewById(if (mode == 2) R.id.ad_container else R.id.ad_view)

    override fun onAdLoaded() {
        banner()?.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        banner()?.visibility = View.GONE
    }
}
