/*
 * Runs the contest screen against a local ContestServer, whose URL the activity reads from the
 * contest.url system property, with a fixed device id stored in MMKV. Tests seed points over HTTP,
 * open the screen, then poll the main looper until background requests have filled the views. They
 * cover the points and leaderboard display, the reward button and its cooldown persisted in MMKV,
 * the no-contest message, and the error toasts shown when the server is down.
 */
package com.welrovio.anjvpn.presentation

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.welrovio.anjvpn.R
import contestserver.ContestServer
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContestActivityTest {
    /**
     * The activity shows this id verbatim on its Device ID line.
     */
    private val deviceId = "0123456789abcdefghijklmnopqrstuv"
    private val server = ContestServer()

    @Before
    fun setUp() {
        // Must be set before any activity is built, since every test's screen contacts whatever
        // URL this property holds.
        System.setProperty("contest.url", server.url)
        MMKV.defaultMMKV().encode("deviceId", deviceId)
    }

    @After
    fun tearDown() {
        server.stop()
        // Clearing the property afterwards keeps later tests from being pointed at a stopped
        // server.
        System.clearProperty("contest.url")
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 seconds in all, and throws if the condition
     * never holds. It drains the main looper before each check so results posted from worker
     * threads are applied.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met")
    }

    private fun text(activity: ContestActivity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * Posts a form body straight to the server, bypassing the activity, and returns the response
     * text; the tests expect "success".
     */
    private fun addPoints(device: String, points: Int) =
        (URL(server.url).openConnection() as HttpURLConnection).run {
            doOutput = true
            outputStream.use { it.write("request=add&deviceId=$device&points=$points".toByteArray()) }
            inputStream.use { it.readBytes().decodeToString() }
        }

    @Test
    fun showsPointsAndRankingAndEarnPointsAddsTheRewardAndStartsTheCooldown() {
        // Another device with 50 points ranks above ours with 2, which gives a two-entry
        // leaderboard.
        assertEquals("success", addPoints("ffffffffffffffffffffffffffffffff", 50))
        assertEquals("success", addPoints(deviceId, 2))
        val activity = Robolectric.buildActivity(ContestActivity::class.java).setup().get()
        assertEquals("Device ID: $deviceId", text(activity, R.id.tv_device_id))
        waitFor { text(activity, R.id.tv_points_today) == "2 points" && activity.leaderBoardList.size == 2 }
        assertEquals("2 points", text(activity, R.id.tv_points_this_month))
        assertEquals("0 points", text(activity, R.id.tv_points_last_month))
        // Other devices' ids are masked: the first six and last six characters stay, with five
        // asterisks between them.
        assertEquals("#1   ffffff*****ffffff   50", activity.leaderBoardList[0])
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.cv_contest).visibility)

        val button = activity.btnEarnPoints
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The reward is not a fixed amount, so it is read back from the toast by keeping only its
        // digits.
        val reward = ShadowToast.getTextOfLatestToast().filter { it.isDigit() }.toInt()
        assertFalse(button.isEnabled)
        assertTrue(activity.isTimerRunning)
        val end = MMKV.defaultMMKV().decodeLong("timerAdContest", 0L)
        // The stored value is an end time in epoch seconds. The range 59..60 allows for a second
        // boundary passing between the click and this read.
        assertTrue(end - System.currentTimeMillis() / 1000 in 59..60)
        waitFor { text(activity, R.id.tv_points_today) == "${2 + reward} points" }

        // The cooldown survives a restart of the screen.
        val again = Robolectric.buildActivity(ContestActivity::class.java).setup().get()
        // A new instance reads the end time from MMKV, so its button starts disabled.
        assertFalse(again.btnEarnPoints.isEnabled)
    }

    @Test
    fun withoutRunningContestTheCardSaysSo() {
        server.contestRunning = false
        // An end time of 0 means no cooldown is pending, so the button is expected to be enabled.
        MMKV.defaultMMKV().encode("timerAdContest", 0L)
        val activity = Robolectric.buildActivity(ContestActivity::class.java).setup().get()
        waitFor { text(activity, R.id.tv_contest_info) == activity.getString(R.string.noContest) }
        assertEquals(Color.RED, activity.requireViewById<TextView>(R.id.tv_contest_info).currentTextColor)
        assertTrue(activity.btnEarnPoints.isEnabled)
    }

    @Test
    fun serverErrorShowsItsToast() {
        server.stop()
        val activity = Robolectric.buildActivity(ContestActivity::class.java).setup().get()
        waitFor { ShadowToast.showedToast(activity.getString(R.string.toast_error_getting_points)) }
        waitFor { ShadowToast.showedToast(activity.getString(R.string.toast_error_getting_ranking)) }
        // Without ranking data the contest card stays invisible.
        assertEquals(View.INVISIBLE, activity.requireViewById<View>(R.id.cv_contest).visibility)
    }
}
