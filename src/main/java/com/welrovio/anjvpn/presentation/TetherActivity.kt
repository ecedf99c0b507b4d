/*
 * Controls the tethering service and shows its traffic. The toggle button starts or stops
 * TetherService based on ServiceStarter.isRunning at click time and relabels itself, while the
 * enable switch is stored in MMKV under enableTether. The activity is registered as a
 * TetherStatusListener with VpnStatus only between onResume and onPause. Each update is formatted
 * with formatBytes and then written to the labels on the UI thread. A banner and an interstitial
 * are requested in onCreate.
 */
package com.welrovio.anjvpn.presentation

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ironsource.mediationsdk.IronSource
import com.welrovio.anjvpn.R
import com.welrovio.common.service.TetherService
import com.welrovio.vpn_status.VpnStatus
import com.tencent.mmkv.MMKV
import kotlin.math.ln
import kotlin.math.pow
import unnamed.ServiceStarter
import unnamed.TetherBinding
import unnamed.TetherStatusListener

class TetherActivity: AppCompatActivity(), TetherStatusListener {

    val viewBinding by lazy {
        TetherBinding.inflate(layoutInflater)
    }
    private val mmkv by lazy {
        MMKV.defaultMMKV()
    }

    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Delegates to mInterstitialAd, so code outside the class reads and replaces the same held ad.
     */
    var interstitialAd by this::mInterstitialAd
    private lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // One explicit intent serves for both starting and stopping the service.
        val intent = Intent(this, TetherService::class.java)

        // The running state is checked at each click instead of being tracked here, so the button
        // follows the service even when it was started elsewhere.
        viewBinding.toggleButton.setOnClickListener {
            if (ServiceStarter.isRunning(this, TetherService::class.java)) {
                stopService(intent)
                viewBinding.toggleButton.text = getString(R.string.label_start)
            } else {
                startService(intent)
                viewBinding.toggleButton.text = getString(R.string.label_stop)
            }
        }
        // The initial label mirrors the service state when the screen is created.
        viewBinding.toggleButton.text = if (ServiceStarter.isRunning(this, TetherService::class.java)) {
            getString(R.string.label_stop)
        } else {
            getString(R.string.label_start)
        }

        viewBinding.enableSwitch.isChecked = mmkv.decodeBool("enableTether", false)

        viewBinding.enableSwitch.setOnCheckedChangeListener { _, isChecked ->
            mmkv.encode("enableTether", isChecked)
        }

        InterstitialAd.load(
            this,
            getString(R.string.admob_interstitial_tether),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                // Keeps the loaded ad; a failed load clears it.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            }
        )

        mAdView = viewBinding.adView
        mAdView.loadAd(AdRequest.Builder().build())

        mAdView.adListener = object: AdListener() {}
    }

    override fun onDestroy() {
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

    /**
     * The listener is removed on pause and added again on resume, so status updates reach the
     * labels only while this screen is in front.
     */
    override fun onPause() {
        mAdView.pause()
        IronSource.onPause(this)
        VpnStatus.removeTetherStatusListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
        IronSource.onResume(this)
        VpnStatus.addTetherStatusListener(this)
    }

    companion object {

        /**
         * Chooses the unit from the integer part of log base 1024, clamped to 0..3. For example,
         * 1536 bytes gives 1.058, so exponent 1 and 1.5 KB. Zero bytes gives ln(0) = negative
         * infinity, whose toInt is Int.MIN_VALUE, clamped to 0, so it prints 0 bytes. Values of
         * 1024 GB and above stay in GB, e.g. 2 TiB prints 2048 GB.
         */
        private fun formatBytes(ctx: TetherActivity, byteCount: Long, resources: Resources): String {
            val bytes = byteCount.toDouble()
            val base = 1024.0
            // Unit exponent: 0 = bytes, 1 = KB, 2 = MB, 3 = GB
            var exp = (ln(bytes) / ln(base)).toInt()

            if (exp > 3) {
                exp = 3
            }
            if (exp <= 0) {
                exp = 0
            }

            // Divides by 1024 raised to the chosen exponent; the Float is passed to the format
            // string resource for that unit.
            val value = (bytes / base.pow(exp)).toFloat()

            return when (exp) {
                0 -> {
                    resources.getString(R.string.format_bytes, value)
                }
                1 -> {
                    resources.getString(R.string.format_kb, value)
                }
                2 -> {
                    resources.getString(R.string.format_mb, value)
                }
                else -> {
                    resources.getString(R.string.format_gb, value)
                }
            }
        }
    }

    /**
     * Formatting runs on the calling thread, and only the text assignment is posted with
     * runOnUiThread, because view changes must happen on the UI thread.
     */
    override fun updateTetherStatus(bytesSent: Long, bytesReceived: Long, bytesSentTotal: Long, bytesReceivedTotal: Long) {
        val res = resources
        val bytesSentText = formatBytes(this, bytesSent, res)
        val bytesReceivedText = formatBytes(this, bytesReceived, res)
        runOnUiThread {
            viewBinding.bytesSent.text = bytesSentText
            viewBinding.bytesReceived.text = bytesReceivedText
        }
    }
}
