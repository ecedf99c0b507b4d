/*
 * Binds the speed test screen's root to its banner ad view and web view; inflate creates the root,
 * and bind wraps an existing one.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.gms.ads.AdView

/** View binding of layout activity_speed_test. */
class SpeedTestBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * Both lookups run at construction, so bind throws IllegalArgumentException if either id is
     * missing.
     */
    @JvmField val adView: AdView = ViewCompat.requireViewById(rootView, R.id.ad_view)
    @JvmField val webView: WebView = ViewCompat.requireViewById(rootView, R.id.web_view)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_speed_test, parent, attachToParent))

        /**
         * The cast rejects any root that is not a LinearLayout.
         */
        @JvmStatic
        fun bind(view: View) = SpeedTestBinding(view as LinearLayout)
    }
}
