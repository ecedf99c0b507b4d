/*
 * Shows an app-open ad when the app process comes back to the foreground, and requests a new one
 * when none can be shown. The init block registers the instance for two kinds of events. Activity
 * callbacks track which activity the ad should appear in. Process-lifecycle events decide, on each
 * ON_START, whether to show or to load. The decision rests on appOpenAd, loadTime and the shared
 * isAdShowing flag, and isAdAvailable gates both the show and the load path.
 */
package com.welrovio.anjvpn.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.welrovio.anjvpn.JApplication
import com.welrovio.anjvpn.R
import com.tencent.mmkv.MMKV
import unnamed.AdLoadCallback
import unnamed.getCurrentTime

class AppOpenAdUtil(val jApplication: JApplication) :
    LifecycleEventObserver, Application.ActivityLifecycleCallbacks {

    var appOpenAd: AppOpenAd? = null
    var loadTime: Long = 0
    var currentActivity: Activity? = null
    private val kvPreferences by lazy {
        MMKV.defaultMMKV()
    }

    companion object {
        /**
         * Kept in the companion, so every instance shares it; when it is true at ON_START, the
         * call goes to loadAd instead of a show.
         */
        var isAdShowing = false
    }

    /**
     * Both registrations happen at construction, so the instance receives events without any
     * separate start call.
     */
    init {
        jApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared when any activity is destroyed, not only the stored one, so no ad is shown until
        // the next start or resume sets it again.
        currentActivity = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val isPro = kvPreferences.a("isProService")
        if (isPro) {

        } else {
            // Process-level ON_START means the whole app came to the foreground; a show or load is
            // tried only then, and only while isPro is false.
            if (event == Lifecycle.Event.ON_START) {
                // When an ad is already on screen but still fresh, loadAd returns early, so that
                // case sends no new request.
                if (isAdShowing || !isAdAvailable()) {
                    loadAd()
                } else {
                    val currentActivity = currentActivity
                    if (currentActivity != null) {
                        // A new callback is attached before each show, so the ad's full-screen
                        // events reach this instance.
                        val fullScreenCallback = FullScreenCallback(this)
                        appOpenAd?.fullScreenContentCallback = fullScreenCallback
                        appOpenAd?.show(currentActivity)
                    }
                }
            }
        }
    }

    fun loadAd() {
        if (isAdAvailable()) {
            return
        }
        val loadCallback = AppOpenLoadCallback(this)
        // The ad unit id is read from string resources, and the load result goes to
        // AppOpenLoadCallback, which is built with this instance.
        AppOpenAd.load(
            jApplication,
            jApplication.getString(R.string.admob_app_open_id),
            AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback
        )
    }

    // A loaded ad is only used for four hours after loading.
    fun isAdAvailable(): Boolean {
        // The limit works out to 14,400,000 ms, and the comparison is strict, so an ad exactly
        // that old counts as unavailable; a null ad is unavailable at any age.
        return appOpenAd != null && (getCurrentTime() - loadTime) < (1000 * 3600 * 4)
    }
}
