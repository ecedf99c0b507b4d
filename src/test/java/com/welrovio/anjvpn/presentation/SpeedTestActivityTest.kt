package com.welrovio.anjvpn.presentation

import android.os.Looper
import android.webkit.WebView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.welrovio.anjvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AdLoadCallback

@RunWith(RobolectricTestRunner::class)
class SpeedTestActivityTest {

    @Test
    fun loadsTheSpeedTestPageAndShowsPageAlertsAsToasts() {
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        val webView = activity.requireViewById<WebView>(R.id.web_view)
        val shadow = shadowOf(webView)

        assertEquals("https://speedtest.example", shadow.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        assertTrue(shadow.webChromeClient.onJsAlert(webView, shadow.lastLoadedUrl, "Test finished", null))
        assertEquals("Test finished", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun interstitialLoadsInBackgroundAndAShownOneIsDroppedWithAMessage() {
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.interstitialAd)

        InterstitialAd.load(activity, "", AdRequest.Builder().build(), AdLoadCallback(activity, AdLoadCallback.AD_TYPE_SPEED_TEST))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.interstitialAd)
        assertEquals(activity.getString(R.string.message_speed_test_closed), ShadowToast.getTextOfLatestToast())
    }
}
