/*
 * Robolectric tests of the log screen. VpnStatus holds the log, the connection state and the
 * traffic history statically; each test fills it, builds LogActivity and checks the list rows, the
 * status header, the clipboard or the traffic charts. Rows are built straight from the list
 * adapter with rows(), so no layout pass is needed. The verbosity and time-format choices are
 * checked across a full destroy and rebuild, which shows they are read from storage.
 */
package com.welrovio.anjvpn.presentation.log

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.util.AppUtil
import com.welrovio.vpn_status.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ConnectionState
import unnamed.TrafficSample

@RunWith(RobolectricTestRunner::class)
class LogScreenTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The log list uses the platform list id; !! fails the test at once if the layout has none.
     */
    private fun LogActivity.list() = findViewById<ListView>(android.R.id.list)!!

    /**
     * Calls getView for every adapter position with no recycled view; each row is expected to be a
     * TextView.
     */
    private fun LogActivity.rows() = list().adapter.let { a -> (0 until a.count).map { a.getView(it, null, list()) as TextView } }

    @Before
    fun clear() {
        VpnStatus.clearLog()
        VpnStatus.updateState("", "", 0, ConnectionState.NOT_CONNECTED, null)
    }

    @Test
    fun showsLogLinesAndStatusAndClears() {
        // The HTML tags in this message are expected to be rendered away, leaving the row text
        // "tunnel up".
        VpnStatus.logInfo("tunnel <b>up</b>")
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        idle()
        // Logged after the activity exists, so the list must also pick up lines added while it is
        // showing.
        VpnStatus.logError("ping failed")
        idle()
        assertEquals(listOf("tunnel up", "ping failed"), activity.rows().map { it.text.toString() })
        val header = activity.findViewById<TextView>(R.id.log_header_text)!!
        // With no connection the header shows the ready message filled with the SSH name.
        assertEquals(activity.getString(R.string.message_s_is_ready, activity.getString(R.string.ssh)), header.text.toString())
        // The resource id passed here is what the header shows once the state is CONNECTED.
        VpnStatus.updateState("CONNECTED", "", R.string.state_connected, ConnectionState.CONNECTED, null)
        idle()
        assertEquals(activity.getString(R.string.state_connected), header.text.toString())
        // Puts the static state back to not connected before the list is cleared.
        VpnStatus.updateState("", "", 0, ConnectionState.NOT_CONNECTED, null)

        shadowOf(activity).clickMenuItem(R.id.clear_log)
        idle()
        assertEquals(0, activity.list().adapter.count)
    }

    @Test
    fun longPressCopiesRow() {
        VpnStatus.logInfo("copy me")
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        idle()
        val list = activity.list()
        val row = activity.rows()[0]
        // Calls the long-click listener directly for position 0, as a long press on the first row
        // would.
        list.onItemLongClickListener.onItemLongClick(list, row, 0, 0)
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("copy me", clip.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun verbosityAndTimeFormatSurviveRestart() {
        VpnStatus.logInfo("info line")
        VpnStatus.logError("error line")
        val first = Robolectric.buildActivity(LogActivity::class.java).setup()
        // btn_date_time selects full date and time stamps; slider level 0 keeps only errors, so of
        // the info and error lines only one row stays.
        first.get().findViewById<RadioButton>(R.id.btn_date_time)!!.performClick()
        first.get().findViewById<SeekBar>(R.id.slider)!!.progress = 0 // errors only
        idle()
        assertEquals(1, first.get().list().adapter.count)
        // The first activity is torn down completely, so the second can only learn the choices
        // from what was stored.
        first.pause().stop().destroy()

        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        idle()
        assertTrue(activity.findViewById<RadioButton>(R.id.btn_date_time)!!.isChecked)
        assertEquals(0, activity.findViewById<SeekBar>(R.id.slider)!!.progress)
        val rows = activity.rows().map { it.text.toString() }
        assertEquals(1, rows.size)
        // The row must be a yyyy-MM-dd HH:mm:ss stamp, one space, then the message; the row text
        // doubles as the failure message.
        assertTrue(rows[0], rows[0].matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d error line")))
    }

    @Test
    fun optionsShowTrafficChartPerWindow() {
        // trafficHistory is static; emptying every window and lastMinuteSample makes the counts
        // below the only samples.
        with(VpnStatus.trafficHistory) { recentSamples.clear(); minuteSamples.clear(); hourlySamples.clear(); lastMinuteSample = null }
        // Four cumulative counts, each with upload half of download: 1000/500, 5000/2500,
        // 9000/4500 and 20000/10000.
        listOf(1000L, 5000L, 9000L, 20000L).forEach { VpnStatus.updateByteCount(it, it / 2) }
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        // The options menu item shows the traffic chart list, whose parent must then be visible.
        shadowOf(activity).clickMenuItem(R.id.menu_options)
        idle()
        val graph = activity.findViewById<ListView>(R.id.traffic_graph)!!
        assertEquals(View.VISIBLE, (graph.parent as View).visibility)
        // Each adapter row is a ViewGroup whose first child is the chart; the three rows are the
        // recent, minute and hourly windows.
        val charts = (0 until graph.adapter.count).map { (graph.adapter.getView(it, null, graph) as ViewGroup).getChildAt(0) as LineChart }
        assertEquals(3, charts.size)
        assertNotNull(charts[0].data!!.getDataSetByIndex(1)) // recent: download and upload lines
        assertNull(charts[1].data) // one sample per minute and hour so far: waiting for traffic
        assertNull(charts[2].data)

        // Three samples a minute and an hour apart: each window plots finite rates.
        val now = System.currentTimeMillis()
        // Samples are added oldest first: it=3 gives 2000 down and 1000 up three minutes (and
        // three hours) ago, it=2 gives 3000/1500, it=1 gives 6000/3000, so no two samples share a
        // time.
        with(VpnStatus.trafficHistory) {
            minuteSamples.clear(); hourlySamples.clear()
            listOf(3L, 2L, 1L).forEach {
                minuteSamples.add(TrafficSample(6000 / it, 3000 / it, now - it * 60_000))
                hourlySamples.add(TrafficSample(6000 / it, 3000 / it, now - it * 3_600_000))
            }
        }
        // Positions 1 and 2 are the minute and hourly charts; getView is called again so they are
        // built from the new samples.
        listOf(1, 2).forEach { position ->
            val set = ((graph.adapter.getView(position, null, graph) as ViewGroup).getChildAt(0) as LineChart).data!!.getDataSetByIndex(0)
            assertTrue((0 until set.entryCount).all { set.getEntryForIndex(it).y.isFinite() })
        }
        // A theme colour given as a literal value, not a colour resource.
        assertEquals(0xff000000.toInt(), AppUtil.getThemeColor(activity, android.R.attr.panelColorBackground))
    }
}
