package com.welrovio.anjvpn.util

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/** Full-screen events of the app-open ad: while shown the flag is set; afterwards the next ad loads. */
class FullScreenCallback(val adUtil: AppOpenAdUtil) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        AppOpenAdUtil.isAdShowing = true
    }

    override fun onAdDismissedFullScreenContent() = reload()

    override fun onAdFailedToShowFullScreenContent(error: AdError) = reload()

    private fun reload() {
        adUtil.appOpenAd = null
        AppOpenAdUtil.isAdShowing = false
        adUtil.loadAd()
    }
}
