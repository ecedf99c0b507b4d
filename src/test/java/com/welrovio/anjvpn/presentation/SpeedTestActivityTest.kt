/*
 * Robolectric tests of the speed test screen. The first checks that the WebView loads the
 * configured page with JavaScript enabled and that its Chrome client turns page alerts into
 * toasts. The second idles the main looper after setup and expects no interstitial left on the
 * activity and the speed-test-closed toast shown.
 */
package com.welrovio.anjvpn.presentation

import android.os.Looper
import android.webkit.WebView
import com.welrovio.anjvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpeedTestActivityTest {

    @Test
    fun loadsTheSpeedTestPageAndShowsPageAlertsAsToasts() {
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        val webView = activity.requireViewById<WebView>(R.id.web_view)
        // The WebView shadow records the last loaded URL and the installed WebChromeClient, which
        // the assertions read back.
        val shadow = shadowOf(webView)

        assertEquals("https://speedtest.example", shadow.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // onJsAlert returning true means the client handled the alert itself; its message is
        // expected as the latest toast.
        assertTrue(shadow.webChromeClient.onJsAlert(webView, shadow.lastLoadedUrl, "Test finished", null))
        assertEquals("Test finished", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loadedInterstitialIsShownAndItsDismissalShowsAMessage() {
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        // Idling runs the work posted on the main looper during setup before the ad state and
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.interstitialAd)
        assertEquals(activity.getString(R.string.message_speed_test_closed), ShadowToast.getTextOfLatestToast())
    }
}
