/*
 * Tests VpnStatus's static state directly: the log with its listeners and its copy in the cache
 * directory, the connection state with its listeners, and byte counts with their listeners and
 * traffic history. reset points the log at the application's cache directory, empties it, and sets
 * the state to NOT_CONNECTED, so each test starts disconnected whatever ran before.
 */
package com.welrovio.vpn_status

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.ConnectionState
import unnamed.TetherStatusListener
import unnamed.VpnStateListener

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VpnStatusTest {
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir

    @Before
    fun reset() {
        VpnStatus.initCacheDir(dir)
        VpnStatus.clearLog()
        VpnStatus.updateState("", "", 0, ConnectionState.NOT_CONNECTED, null)
    }

    @Test
    fun logKeepsLinesTellsListenersAndSurvivesRestart() {
        val seen = mutableListOf<StatusUpdate?>()
        val listener = VpnStatus.LogListener { seen.add(it) }
        VpnStatus.logListeners.add(listener)
        VpnStatus.logInfo("started")
        VpnStatus.logError("failed")
        VpnStatus.logListeners.remove(listener)
        assertEquals(listOf("started", "failed"), seen.map { it!!.message })
        // logInfo stores level 2 and logError level 1.
        assertEquals(listOf(2, 1), VpnStatus.logItems().map { it.level })

        // Reinitialising from the same directory reloads the lines written there, so the log
        // outlives a restart of the app.
        VpnStatus.initCacheDir(dir) // as at the next start of the app
        assertEquals(listOf("started", "failed"), VpnStatus.logItems().map { it.message })
        VpnStatus.clearLog()
        // clearLog must also empty the stored copy, or this reload would bring the lines back.
        VpnStatus.initCacheDir(dir)
        assertTrue(VpnStatus.logItems().isEmpty())
    }

    @Test
    fun stateListenersGetCurrentAndNewStates() {
        val states = mutableListOf<ConnectionState?>()
        val listener = object : VpnStateListener {
            override fun onProfileUuidChanged(uuid: String) = Unit
            override fun onStatusUpdate(state: String?, message: String?, resid: Int, level: ConnectionState?, intent: Intent?) {
                states.add(level)
            }
        }
        // addListener reports the current state at once, hence NOT_CONNECTED first in the expected
        // list.
        VpnStatus.addListener(listener)
        VpnStatus.updateState("CONNECTED", "10.0.0.2", 0, ConnectionState.CONNECTED, null)
        assertTrue(VpnStatus.isVpnActive())
        assertEquals("10.0.0.2", VpnStatus.lastStatusMessage)
        assertEquals("CONNECTED", VpnStatus.stateText(RuntimeEnvironment.getApplication()))
        VpnStatus.removeListener(listener)
        // The removed listener hears nothing more, so the list stays at two states.
        VpnStatus.updateState("DISCONNECTED", "", 0, ConnectionState.NOT_CONNECTED, null)
        assertFalse(VpnStatus.isVpnActive())
        assertEquals(listOf(ConnectionState.NOT_CONNECTED, ConnectionState.CONNECTED), states)
    }

    @Test
    fun byteCountsGoToListenersWithChangeAndToHistory() {
        val calls = mutableListOf<List<Long>>()
        val listener = object : TetherStatusListener {
            override fun updateTetherStatus(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
                calls.add(listOf(bytesIn, bytesOut, diffIn, diffOut))
            }
        }
        // reset does not clear the history, so growth is measured from its size here.
        val before = VpnStatus.trafficHistory.recentSamples.size
        VpnStatus.addTetherStatusListener(listener)
        VpnStatus.updateByteCount(1000, 500)
        VpnStatus.updateByteCount(3000, 800)
        VpnStatus.removeTetherStatusListener(listener)
        VpnStatus.updateByteCount(4000, 900)
        // The second call carries the totals and the change since the first: 3000 - 1000 = 2000 in
        // and 800 - 500 = 300 out.
        assertEquals(listOf(3000L, 800L, 2000L, 300L), calls[1])
        assertEquals(2, calls.size)
        // The removed listener gets no third call, yet the history still takes all three samples.
        assertEquals(before + 3, VpnStatus.trafficHistory.recentSamples.size)
    }
}
