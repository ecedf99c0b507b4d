/*
 * Hosts a speed test web page under a banner ad and starts loading a speed-test interstitial whose
 * result goes to AdLoadCallback. onCreate first requests the interstitial and the banner, then
 * configures the WebView and loads the page. The banner is paused, resumed and destroyed along
 * with the activity, and IronSource is told about pause and resume in the same places.
 */
package com.welrovio.anjvpn.presentation

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource
import com.welrovio.anjvpn.R
import unnamed.AdLoadCallback
import unnamed.SpeedTestBinding

/**
 * Shows a speed test page in a WebView below a banner ad, with an interstitial shown once it has
 * loaded in the background.
 */
class SpeedTestActivity : AppCompatActivity() {

    /**
     * Holds the Lazy itself; the binding is inflated on the first value access in onCreate.
     */
    private val viewBindingHolder = lazy { SpeedTestBinding.inflate(layoutInflater) }

    /**
     * Holds the loaded interstitial, or null after a failed load or once it is shown.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Public property delegated to mInterstitialAd: reads and writes pass straight through, so
     * code outside this class reaches the same ad.
     */
    var interstitialAd: InterstitialAd? by this::mInterstitialAd
    private lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBindingHolder.value.root)

        InterstitialAd.load(
            this,
            getString(R.string.admob_interstitial_speed_test),
            AdRequest.Builder().build(),
            AdLoadCallback(this, AdLoadCallback.AD_TYPE_SPEED_TEST)
        )

        mAdView = viewBindingHolder.value.adView

        mAdView.loadAd(AdRequest.Builder().build())

        mAdView.adListener = object: AdListener() {}

        viewBindingHolder.value.webView.apply {
            webViewClient = WebViewClient()
            // JavaScript is enabled for the page, and the alerts it raises are routed through the
            // chrome client below.
            settings.javaScriptEnabled = true

            // Only in night mode, and only where the WebView supports the feature, the page may be
            // darkened automatically.
            if (this@SpeedTestActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                    WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
                }
            }

            webChromeClient = object: WebChromeClient() {
                // Shows the alert text as a toast instead of a dialog; confirming the result lets
                // the page's script continue, and returning true marks the alert as handled.
                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    message?.let { Toast.makeText(this@SpeedTestActivity, it, Toast.LENGTH_SHORT).show() }
                    result?.confirm()
                    return true
                }
            }

            clearHistory()

            loadUrl("https://speedtest.example")
        }
    }

    override fun onDestroy() {
        // The banner is released before the activity is torn down.
        mAdView.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        mAdView.pause()
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
        IronSource.onResume(this)
    }
}
