/*
 * Drives the custom-servers screen through its add dialogs, list rows, export, import and remove
 * buttons, and its ping display. Helpers click a button, fill the dialog that opens and press
 * accept, advancing the main looper 100 ms after each step so that dialog and list updates land.
 * Saved entries are checked in the on-screen lists and again in a fresh activity that reads them
 * back from the encrypted files. Ping tests open real local sockets, giving each latency check one
 * reachable port and one refused port.
 */
package com.welrovio.anjvpn.presentation

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.os.Looper
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.domain.Server
import com.welrovio.anjvpn.util.AppUtil
import com.welrovio.anjvpn.util.EncryptionUtil
import com.welrovio.anjvpn.util.FileUtil
import com.welrovio.vpn_status.VpnStatus
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ConnectionState
import unnamed.ItemServerBinding

@RunWith(RobolectricTestRunner::class)
class CustomActivityTest {

    /**
     * Returns the controller, not the activity, so a test can drive the lifecycle through to
     * destroy.
     */
    private fun start() = Robolectric.buildActivity(CustomActivity::class.java).setup()

    /**
     * idleFor advances the main looper's clock by 100 ms, so delayed posts run as well as pending
     * ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Clicks [buttonId], fills the dialog's fields (id to text) and presses save. */
    private fun CustomActivity.fill(buttonId: Int, vararg fields: Pair<Int, String>): Dialog {
        requireViewById<TextView>(buttonId).performClick()
        idle()
        // Returns the dialog so callers can see whether accept closed it; a dialog still showing
        // means validation refused the input.
        return ShadowDialog.getLatestDialog().also { dialog ->
            fields.forEach { (id, text) -> dialog.requireViewById<TextView>(id).text = text }
            dialog.requireViewById<TextView>(R.id.btn_accept).performClick()
            idle()
        }
    }

    /**
     * Fills only the name, the loopback host and the SSH port, which the tests accept as a
     * complete server.
     */
    private fun CustomActivity.addServer(name: String, port: Int) =
        fill(R.id.btn_add_server, R.id.et_server_info to name, R.id.et_host to "127.0.0.1", R.id.et_ssh_port to "$port")

    /**
     * Builds each row view from the adapter instead of reading attached children, so it works
     * whatever the list's height on screen.
     */
    private fun ListView.rowTexts() = (0 until adapter.count).map { (adapter.getView(it, null, this).requireViewById<TextView>(R.id.tv_name)).text.toString() }

    @Test
    fun addedServerAndNetworkAreListedAndReadBackAfterRestart() {
        val controller = start()
        val activity = controller.get()
        // An empty list shows one placeholder row with the hint text.
        assertEquals(listOf(activity.getString(R.string.label_your_servers_go_here)), activity.viewBinding.serverList.rowTexts())
        // Pins the position of "ph" in the activity's country-code list; the saved server's flag
        // is checked as "ph" after the restart.
        assertEquals(144, activity.cCode.indexOf("ph"))

        // 127.0.0.4's shift once put the encoded account into the surrogates, which the file lost
        assertFalse(activity.fill(R.id.btn_add_server, R.id.et_server_info to "Manila 1", R.id.et_host to "127.0.0.4",
            R.id.et_ssh_port to "22", R.id.et_server_user to "me", R.id.et_server_pass to "pw").isShowing)
        // A network given only a name and a description gets the first method, as checked after
        // the restart.
        val network = activity.fill(R.id.btn_add_network, R.id.et_network_info to "Plain", R.id.et_network_desc to "direct")
        assertFalse(network.isShowing)
        assertEquals(listOf("Manila 1"), activity.viewBinding.serverList.rowTexts())
        assertEquals(listOf("Plain"), activity.viewBinding.networkList.rowTexts())
        assertNotNull(FileUtil.readDecryptedFile(activity, "customNetwork"))

        // Going back sets RESULT_OK with refreshServers, so the calling screen reloads its
        // servers.
        activity.onBackPressed()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getBooleanExtra("refreshServers", false))
        // Destroying the first instance before building the second makes the second one read
        // everything from storage.
        controller.pause().stop().destroy()

        val again = start().get()
        assertEquals("ph", again.servers.single().flag)
        assertEquals(22, again.servers.single().ssh?.ssh)
        assertEquals(Server.Account("me", "pw"), again.servers.single().account)
        assertEquals(again.methods[0], again.networks.single().method)
        assertEquals(listOf("Manila 1"), again.viewBinding.serverList.rowTexts())
        assertEquals(listOf("Plain"), again.viewBinding.networkList.rowTexts())
    }

    @Test
    fun invalidEntriesAreRefusedWithTheirMessage() {
        val activity = start().get()
        // 70000 is above the TCP port maximum of 65535, so the dialog stays open with the port
        // error.
        val server = activity.fill(R.id.btn_add_server, R.id.et_server_info to "A", R.id.et_host to "h", R.id.et_ssh_port to "70000")
        assertTrue(server.isShowing)
        assertEquals(activity.getString(R.string.custom_error_port), ShadowToast.getTextOfLatestToast())
        // With no port, none of the tunnel fields is set, which gives the no-tunnel error.
        activity.fill(R.id.btn_add_server, R.id.et_server_info to "A", R.id.et_host to "h")
        assertEquals(activity.getString(R.string.custom_error_no_tunnel), ShadowToast.getTextOfLatestToast())

        activity.requireViewById<TextView>(R.id.btn_add_network).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The chosen method's name contains Payload and needs a payload, but the payload field is
        // left empty.
        dialog.requireViewById<Spinner>(R.id.spn_method).setSelection(activity.methods.indexOfFirst { it.contains("Payload") })
        idle()
        dialog.requireViewById<TextView>(R.id.et_network_info).text = "N"
        dialog.requireViewById<TextView>(R.id.btn_accept).performClick()
        assertEquals(activity.getString(R.string.custom_error_payload), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Neither refused entry was stored.
        assertTrue(activity.servers.isEmpty() && activity.networks.isEmpty())
    }

    @Test
    fun exportedServersImportBackAndImportedOnesCanBeRemoved() {
        val activity = start().get()
        activity.addServer("Tokyo", 443)
        // Exports before removing, so the import below has data to restore.
        activity.viewBinding.btnExportServers.performClick()
        // A long click asks for confirmation, and the positive button removes the row.
        activity.viewBinding.serverList.getChildAt(0).performLongClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(activity.getString(R.string.message_removed), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(activity.getString(R.string.label_your_servers_go_here)), activity.viewBinding.serverList.rowTexts())
        // The remove-imported button is shown only while imported servers exist.
        assertFalse(activity.viewBinding.btnRemoveImportedResources.isShown)

        activity.viewBinding.btnImportServer.performClick()
        assertEquals(listOf("Tokyo"), activity.viewBinding.serverList.rowTexts())
        assertTrue(activity.hasImportedServers())
        assertTrue(activity.viewBinding.btnRemoveImportedResources.isShown)

        activity.viewBinding.btnRemoveImportedResources.performClick()
        assertTrue(activity.servers.isEmpty())
        assertFalse(activity.hasImportedServers())
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun pingShowsLatencyForOpenPortAndEmptyPingForClosedOne() {
        val activity = start().get()
        val open = ServerSocket(0)
        // Binding port 0 and closing the socket yields a port that was just free and now refuses
        // connections.
        val closed = ServerSocket(0).run { close(); localPort }
        activity.addServer("A open", open.localPort)
        activity.addServer("B closed", closed)
        val list = activity.viewBinding.serverList
        val pings = { (0..1).map { ItemServerBinding.bind(list.getChildAt(it)).tvPing.text.toString() } }
        // Waits up to about 5 seconds, 50 rounds of 100 ms, for both ping fields to be filled.
        repeat(50) { if (pings().any { it.isEmpty() }) { Thread.sleep(100); idle() } }
        open.close()
        // The open port shows a number followed by ms, and the closed one shows the empty-ping
        // text.
        assertTrue(pings()[0], Regex("\\d+ ms").matches(pings()[0]))
        assertEquals(activity.getString(R.string.empty_ping), pings()[1])
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun untouchedEditSavesImportedV2RayPingsAndIsListedOnceOnHome() {
        val activity = start().get()
        val open = ServerSocket(0)
        activity.addServer("A ssh", open.localPort)
        val list = activity.viewBinding.serverList
        // Clicking a row opens its edit dialog, and accepting it unchanged must close the dialog.
        list.getChildAt(0).performClick()
        idle()
        val edit = ShadowDialog.getLatestDialog()
        edit.requireViewById<TextView>(R.id.btn_accept).performClick()
        assertFalse(edit.isShowing)

        // The conf is encoded with the check value for "BV2" and points at the open local socket,
        // so the imported row has something to ping.
        val conf = EncryptionUtil.encodeString(AppUtil.getCheckValue(activity, "BV2"), """{"address":"127.0.0.1","port":${open.localPort}}""")
        val clip = """{"servers":[{"flag":"jp","name":"B V2","info":"","v2ray":{"conf":"$conf"}}]}"""
        // Import reads server JSON from the clipboard, so the test places it there through the
        // activity's layoutHelper.
        activity.layoutHelper.setPrimaryClip(ClipData.newPlainText("servers", clip))
        activity.viewBinding.btnImportServer.performClick()
        idle()
        val ping = { ItemServerBinding.bind(list.getChildAt(1)).tvPing.text.toString() }
        repeat(50) { if (ping().isEmpty()) { Thread.sleep(100); idle() } }
        open.close()
        assertTrue(ping(), Regex("\\d+ ms").matches(ping()))

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Home's server spinner lists the hand-added server and the imported one, each exactly
        // once.
        assertEquals(listOf("A ssh", "B V2"), (0 until home.spnServer.adapter.count).map { home.spnServer.adapter.getItem(it).toString() })
        // Removing imported resources keeps the server that was added by hand.
        activity.viewBinding.btnRemoveImportedResources.performClick()
        assertEquals(listOf("A ssh"), activity.servers.map { it.name })
    }

    @Test
    fun buttonsAreDisabledWhileVpnIsActive() {
        // VpnStatus is static state seen by other tests, so the finally block puts it back to not
        // connected.
        VpnStatus.updateState("CONNECTED", "", 0, ConnectionState.CONNECTED, null)
        try {
            val activity = start().get()
            assertFalse(activity.viewBinding.btnAddServer.isEnabled || activity.viewBinding.btnExportNetworks.isEnabled)
            assertEquals(activity.getString(R.string.message_disconnect_to_edit), ShadowToast.getTextOfLatestToast())
        } finally {
            VpnStatus.updateState("NOCONNECTION", "", 0, ConnectionState.NOT_CONNECTED, null)
        }
    }
}
