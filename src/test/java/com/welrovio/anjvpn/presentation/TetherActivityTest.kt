/*
 * Checks the tether screen against the state of TetherService. A click while the service is not
 * listed as running starts it and relabels the button Stop; once the ActivityManager shadow lists
 * the service, the next click stops it and relabels the button Start. The enable switch is stored
 * as enableTether in the default MMKV store.
 */
package com.welrovio.anjvpn.presentation

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.widget.Button
import android.widget.CompoundButton
import com.tencent.mmkv.MMKV
import com.welrovio.anjvpn.R
import com.welrovio.common.service.TetherService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TetherActivityTest {
    @Test
    fun buttonStartsAndStopsTheServiceAndTheSwitchIsStored() {
        val activity = Robolectric.buildActivity(TetherActivity::class.java).setup().get()
        val button = activity.requireViewById<Button>(R.id.toggle_button)
        assertEquals("Start", button.text)
        val shadow = shadowOf(activity)
        // Services started during setup are cleared, so nextStartedService returns the one the
        // click started.
        shadow.clearStartedServices()
        button.performClick()
        assertEquals(TetherService::class.java.name, shadow.nextStartedService.component!!.className)
        assertEquals("Stop", button.text)

        // Robolectric runs no real service, so a running TetherService is faked in the
        // ActivityManager shadow; the second click is expected to read that list and stop the
        // service instead of starting it again.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(activity, TetherService::class.java) }
        shadowOf(activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        button.performClick()
        assertEquals(TetherService::class.java.name, shadow.nextStoppedService.component!!.className)
        assertEquals("Start", button.text)

        activity.requireViewById<CompoundButton>(R.id.enable_switch).performClick()
        assertTrue(MMKV.defaultMMKV().decodeBool("enableTether", false))
    }
}
