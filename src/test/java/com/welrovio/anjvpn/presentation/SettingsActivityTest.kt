/*
 * Robolectric tests of the settings screen. Each test builds the activity through its full
 * lifecycle with start(), drives a control, then runs pending main-looper work with idle() before
 * checking labels, stored values or the global night mode. enter() is the shared path for the edit
 * dialogs: click the row, idle so the dialog exists, fill its value field, press save and idle
 * again. Night mode and VpnStatus are process-wide, so resetNightMode runs after every test and
 * the lock test restores the VPN state in its finally block.
 */
package com.welrovio.anjvpn.presentation

import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.tencent.mmkv.MMKV
import com.welrovio.anjvpn.BuildConfig
import com.welrovio.anjvpn.R
import com.welrovio.vpn_status.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ConnectionState

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * setup() runs create, start, resume and visible, so views are inflated and their listeners
     * attached before any test touches them.
     */
    private fun start() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Robolectric's paused looper queues posted work; idle() runs everything due now, so results
     * of clicks and selections become visible.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The default night mode is static in AppCompatDelegate, so a mode set by one test would
     * otherwise carry into the next.
     */
    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /** Opens the dialog behind [rowId], types [text] and presses save; returns the dialog. */
    private fun SettingsActivity.enter(rowId: Int, text: String) = run {
        requireViewById<TextView>(rowId).performClick()
        // Idling before getLatestDialog lets the dialog opened by the click become the latest one,
        // not a dialog left from an earlier call.
        idle()
        ShadowDialog.getLatestDialog().also {
            it.requireViewById<TextView>(R.id.value).text = text
            it.requireViewById<TextView>(R.id.save).performClick()
            idle()
        }
    }

    @Test
    fun dnsDialogRejectsInvalidAndStoresValidAddress() {
        val activity = start()
        activity.requireViewById<TextView>(R.id.dns_switch).performClick()
        val label = activity.requireViewById<TextView>(R.id.tv_primary_dns)
        val before = label.text.toString()

        // "8.8.8" has only three octets, so it is rejected: the invalid-IP toast shows, the label
        // keeps its old text and the dialog stays open.
        val dialog = activity.enter(R.id.tv_change_primary_dns, "8.8.8")
        assertEquals(activity.getString(R.string.dns_invalid_ip), ShadowToast.getTextOfLatestToast())
        assertEquals(before, label.text.toString())
        assertTrue(dialog.isShowing)

        // A valid address replaces the label text with "DNS1: " plus the address; the single bold
        // span starts at 6, the length of "DNS1: ", so only the address is bold.
        activity.enter(R.id.tv_change_primary_dns, "9.9.9.9")
        assertEquals("DNS1: 9.9.9.9", label.text.toString())
        val bold = (label.text as Spanned).getSpans(0, label.length(), StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals(6, (label.text as Spanned).getSpanStart(bold))
        // The accepted address is stored under primaryDns in the default MMKV store.
        assertEquals("9.9.9.9", MMKV.defaultMMKV().decodeString("primaryDns", ""))
    }

    @Test
    fun themeChoiceIsStoredWhereTheAppReadsItAtStart() {
        val activity = start()
        // Light keeps Robolectric's day configuration, so no screen is recreated.
        activity.requireViewById<Spinner>(R.id.theme_spinner).setSelection(0)
        idle()
        // Spinner position 0 is light, which maps to MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // JApplication.onCreate reads the theme with this call.
        assertEquals(0, MMKV.defaultMMKV().d(2, "darkMode"))
    }

    @Test
    fun emptyUdpPortKeepsThePortAndANewOneIsStored() {
        val activity = start()
        val label = activity.requireViewById<TextView>(R.id.tv_current_udp)
        // The UDP resolver lives in the default SharedPreferences file, named from the application
        // id plus "_preferences", not in MMKV.
        val prefs = activity.getSharedPreferences(BuildConfig.APPLICATION_ID + "_preferences", 0)
        assertEquals("UDP port: 7300", label.text.toString())

        // An empty entry is ignored: the label keeps 7300 and no udpResolver key is written at
        // all.
        activity.enter(R.id.tv_change_udp, "")
        assertEquals("UDP port: 7300", label.text.toString())
        assertFalse(prefs.contains("udpResolver"))

        activity.enter(R.id.tv_change_udp, "7400")
        assertEquals("UDP port: 7400", label.text.toString())
        assertEquals("127.0.0.1:7400", prefs.getString("udpResolver", null))
    }

    @Test
    fun controlsAreLockedWhileVpnIsActive() {
        // VpnStatus keeps its state statically, so CONNECTED must be set before start() for the
        // activity to see it when it is created.
        VpnStatus.updateState("CONNECTED", "", 0, ConnectionState.CONNECTED, null)
        try {
            val activity = start()
            // Every listed control, covering theme, vibration, DNS, UDP and TLS, must be disabled
            // while the VPN is connected.
            listOf(R.id.theme_spinner, R.id.vibrate_switch, R.id.dns_switch, R.id.tv_change_primary_dns,
                R.id.tv_change_secondary_dns, R.id.udp_switch, R.id.tv_change_udp, R.id.tls_spinner)
                .forEach { assertFalse(activity.requireViewById<View>(it).isEnabled) }
        } finally {
            VpnStatus.updateState("NOPROCESS", "", 0, ConnectionState.NOT_CONNECTED, null)
        }
    }
}
