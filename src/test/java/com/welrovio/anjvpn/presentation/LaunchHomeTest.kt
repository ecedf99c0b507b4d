package com.welrovio.anjvpn.presentation

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.google.android.material.radiobutton.MaterialRadioButton
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import com.welrovio.anjvpn.JApplication
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.util.FileUtil
import com.welrovio.common.presentation.CrashActivity
import com.welrovio.hysteria.core.HysteriaService
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LaunchHomeTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun launchScreenShowsInvalidVersionDialogWhoseButtonFinishes() {
        val activity = Robolectric.buildActivity(StartingActivity::class.java).setup().get()
        idle()
        assertEquals(activity.getString(R.string.app_title, "zYrO"), activity.viewBinding.value.title.text.toString())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.invalid_version), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    /** DeviceFingerprintPlugin gives the test device its own fingerprint, so JApplication set up everything. */
    @Test
    fun applicationRanItsWholeSetup() {
        assertTrue(app is JApplication)
        assertEquals(8, app.getSystemService(NotificationManager::class.java)!!.notificationChannels.size)
        val crash = CustomActivityOnCrash.getConfig()
        assertEquals(2131755009, crash.errorDrawable)
        assertEquals(2000, crash.minTimeBetweenCrashesMs)
        assertTrue(crash.isShowErrorDetails)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        MMKV.defaultMMKV().encode("probe", 1)
    }

    @Test
    fun crashScreenShowsDetailsAndClosesWithoutConfig() {
        val intent = Intent(app, CrashActivity::class.java)
            .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CaocConfig())
            .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom")
        val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        val details = crash.findViewById<TextView>(com.welrovio.common.R.id.tvDetails)!!.text.toString()
        assertTrue(details.startsWith(crash.getString(com.welrovio.common.R.string.message_crash)))
        assertTrue(details.contains("IllegalStateException: boom"))
        val bare = Robolectric.buildActivity(CrashActivity::class.java, Intent(app, CrashActivity::class.java)).setup().get()
        assertTrue(bare.isFinishing)
    }

    private val config = """{"servers":[
        {"flag":"us","name":"SSH One","info":"free","host":"10.0.0.1","ssh":{"ssh":22,"ssl":0}},
        {"flag":"de","name":"Hy","info":"free","host":"hy.test","hysteria":{"conf":"{\"server\":\"hy.test:443\"}"}},
        {"flag":"fr","name":"Gold","info":"VIP line","host":"10.0.0.2","ssh":{"ssh":22}}],
        "networks":[{"method":"Direct","name":"Plain","info":""},{"method":"SSL","name":"Tls","info":"","sni":"s.test"}]}"""

    private fun spinnerItems(home: HomeActivity, first: Boolean) =
        (if (first) home.spnServer else home.spnNetwork).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    @Test
    fun homeListsConnectsDisconnectsAndRejectsAMissingMethod() {
        val dns = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        dns.createContext("/resolve") { ex ->
            val body = """{"Status":0,"Answer":[{"name":"hy.test.","type":1,"data":"10.9.9.9"}]}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        dns.start()
        System.setProperty("anjvpn.doh", "http://127.0.0.1:${dns.address.port}/resolve")
        try {
            FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", config)
            ShadowVpnService.setPrepareResult(null)
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            shadowOf(app).clearStartedServices()
            assertEquals(listOf("SSH One", "Hy"), spinnerItems(home, true))
            assertEquals(listOf("Plain", "Tls"), spinnerItems(home, false))

            idle()
            home.btnConnect.performClick()
            idle()
            assertTrue(home.interstitialShown)
            val ssh = shadowOf(app).nextStartedService
            assertEquals(OpenSSHService::class.java.name, ssh.component!!.className)
            assertEquals("10.0.0.1", ssh.getStringExtra("server"))
            assertEquals(22, ssh.getIntExtra("serverPort", 0))
            assertEquals(1, ssh.getIntExtra("tunnelType", 0))
            assertEquals("10.0.0.1", DataHolder.extras!!.getString("server"))
            assertEquals(home.getString(R.string.label_disconnect), home.btnConnect.text.toString())
            home.btnConnect.performClick()
            assertFalse(home.connected)

            home.spnNetwork.setSelection(1)
            home.btnConnect.performClick()
            assertEquals(home.getString(R.string.error_server_lacks_method, "SSH One"), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(app).nextStartedService)

            home.spnServer.setSelection(1)
            home.spnNetwork.setSelection(0)
            home.btnConnect.performClick()
            val hy = shadowOf(app).nextStartedService
            assertEquals(HysteriaService::class.java.name, hy.component!!.className)
            assertEquals("10.9.9.9", hy.getStringExtra("server"))
            assertEquals("{\"server\":\"10.9.9.9:443\"}", hy.getStringExtra("hysteriaConf"))
        } finally {
            System.clearProperty("anjvpn.doh")
            dns.stop(0)
        }
    }

    @Test
    fun homeButtonFollowsTheTunnelUntilItsVpnIsRevoked() {
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", config)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val conf = """{"server":"127.0.0.1:4433","socks5":{"listen":"127.0.0.1:0"}}"""
        val hysteria = Robolectric.buildService(HysteriaService::class.java, Intent().putExtra("hysteriaConf", conf)).create().startCommand(0, 1)
        idle()
        assertEquals(home.getString(R.string.label_disconnect), home.btnConnect.text.toString())
        Robolectric.buildService(TunnelVpnService::class.java).create().get().onRevoke()
        idle()
        assertTrue(shadowOf(hysteria.get()).isStoppedBySelf)
        hysteria.destroy()
        idle()
        assertEquals(home.getString(R.string.label_connect), home.btnConnect.text.toString())
    }

    @Test
    fun serverTypeDialogListsTheChosenTypeAndPasswordToggles() {
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", config)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.btnServerType.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<MaterialRadioButton>(R.id.radioVip)!!.isChecked = true
        dialog.findViewById<TextView>(R.id.tvOk)!!.performClick()
        assertEquals(listOf("Gold"), spinnerItems(home, true))
        assertEquals("VIP", home.btnServerType.text.toString())

        assertFalse(home.etUser.isEnabled)
        home.findViewById<CompoundButton>(R.id.swProService)!!.performClick()
        assertTrue(home.proService && home.etUser.isEnabled)
        val hidden = home.etPassword.transformationMethod
        home.ivPasswordToggle.performClick()
        assertTrue(hidden !== home.etPassword.transformationMethod)
    }

    @Test
    fun menuOpensScreensAndCustomServersAppearAfterReturn() {
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", config)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.powerMenu!!.menuListView.performItemClick(null, 0, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.powerMenu!!.menuListView.performItemClick(null, 2, 0)
        val custom = shadowOf(home).nextStartedActivity
        assertEquals(CustomActivity::class.java.name, custom.component!!.className)
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "customServer",
            """{"servers":[{"flag":"us","name":"Mine","info":"","host":"10.1.1.1","ssh":{"ssh":22}}]}""")
        shadowOf(home).receiveResult(custom, Activity.RESULT_OK, Intent().putExtra("refreshServers", true))
        assertEquals(listOf("SSH One", "Hy", "Mine"), spinnerItems(home, true))
    }
}
