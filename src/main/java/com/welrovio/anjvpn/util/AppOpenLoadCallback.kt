package com.welrovio.anjvpn.util

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import unnamed.getCurrentTime

/** Load result of the app-open ad: keeps the ad and its load time in [adUtil]. */
class AppOpenLoadCallback(val adUtil: AppOpenAdUtil) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        adUtil.appOpenAd = ad
        adUtil.loadTime = getCurrentTime()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        adUtil.appOpenAd = null
    }
}
