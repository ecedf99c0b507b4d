/*
 * Launches the about screen under Robolectric and checks what each of its four text views shows.
 * It then checks that the action bar's home item closes the screen.
 */
package com.welrovio.anjvpn.presentation

import android.widget.TextView
import com.welrovio.anjvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun showsNameVersionYearAboutAndLiabilityTexts() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val name = activity.getString(R.string.app_name)
        fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()

        // Exactly two spaces separate the app name from the version, so the expected string must
        // match that spacing.
        assertEquals("$name  v1.8", text(R.id.tv_version))
        // Compares against the current year at run time rather than a fixed year, so it stays true
        // in later years.
        assertTrue(text(R.id.tv_copyright).contains(Calendar.getInstance().get(Calendar.YEAR).toString()))
        // HTML: the app name is filled in, tags and the tab's &nbsp; are rendered, not shown.
        val about = text(R.id.tv_about)
        assertTrue(about.startsWith(name) && about.contains("nOvA") && !about.contains("<br>") && !about.contains("&nbsp;"))
        assertTrue(text(R.id.tv_liability).startsWith(name))

        // clickMenuItem returns true when the activity handles the item, and handling home must
        // also finish the activity, as checked next.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
