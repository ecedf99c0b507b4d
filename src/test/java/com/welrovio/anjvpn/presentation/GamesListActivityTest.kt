/*
 * Checks that the games screen builds its list from ConfigUtil's allowedGames JSON, opens a store
 * page for a tapped game, and shows a contact menu whose entry starts a mailto view. Each test
 * swaps in a fresh ConfigUtil instance before the activity is built, because the activity reads
 * that shared instance when it starts.
 */
package com.welrovio.anjvpn.presentation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.util.ConfigUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamesListActivityTest {
    private fun start(config: String): GamesListActivity {
        ConfigUtil.instance = ConfigUtil().apply { configJson = config }
        return Robolectric.buildActivity(GamesListActivity::class.java).setup().get()
    }

    @Test
    fun listsTheConfiguredGamesAndOpensThemAndTheContactMenu() {
        val activity = start("""{"allowedGames":[{"name":"Chess","id":"com.example.chess"},{"name":"Go","id":"com.example.go"}]}""")
        val list = activity.requireViewById<ListView>(R.id.lv_games)
        // Rows are numbered from 1, in config order.
        assertEquals(listOf("1. Chess", "2. Go"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.progress_bar).visibility)

        shadowOf(list).performItemClick(1)
        val app = shadowOf(activity)
        // Position 1 is Go, so the store URL ends with its id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.go", app.nextStartedActivity.dataString)

        activity.requireViewById<View>(R.id.fab_disclaimer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.powerMenu!!
        assertTrue(menu.isShowing)
        // Menu item 1 is the mail entry, and selecting it also dismisses the menu.
        menu.menuListView.performItemClick(null, 1, 1)
        val mail = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertFalse(menu.isShowing)
    }

    @Test
    fun configWithoutGamesLeavesTheProgressBar() {
        // With no allowedGames key the list stays empty and the progress bar is never hidden.
        val activity = start("{}")
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.progress_bar).visibility)
        assertEquals(0, activity.requireViewById<ListView>(R.id.lv_games).adapter.count)
    }
}
