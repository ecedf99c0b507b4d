/*
 * Covers the app from launch to connection: the starting screen's version dialog, JApplication's
 * setup, the app-open ad and crash screen, managed restrictions turned into VPN profiles, and
 * HomeActivity connecting through SSH, Hysteria and V2Ray services. Home tests first write an
 * encrypted resources file, which home builds its server and network spinners from. Most
 * connections are checked through the next started service intent and DataHolder.extras. The V2Ray
 * test instead runs the services and waits for the tunnel. Static state such as system properties,
 * the security manager and the default exception handler is restored in finally blocks.
 */
package com.welrovio.anjvpn.presentation

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.google.android.material.radiobutton.MaterialRadioButton
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import com.v2ray.ang.service.V2RayVpnService
import com.welrovio.anjvpn.JApplication
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.createManifestProviders
import com.welrovio.anjvpn.util.AppOpenAdUtil
import com.welrovio.anjvpn.util.FullScreenCallback
import com.welrovio.anjvpn.util.AppUtil
import com.welrovio.anjvpn.util.EncryptionUtil
import com.welrovio.anjvpn.util.FileUtil
import com.welrovio.common.presentation.CrashActivity
import com.welrovio.hysteria.core.HysteriaService
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.ShadowVpnBuilder
import com.welrovio.openssh.tunnel.vpn.TunnelState
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.DataHolder
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.api.AppRestrictions
import de.blinkt.openvpn.core.ProfileManager
import com.welrovio.vpn_status.VpnStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.net.InetSocketAddress
import java.security.Permission
import java.time.Duration
import unnamed.CallbackReceiver

@RunWith(RobolectricTestRunner::class)
class LaunchHomeTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs only what is already due on the main looper, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun launchScreenShowsInvalidVersionDialogWhoseButtonFinishes() {
        val activity = Robolectric.buildActivity(StartingActivity::class.java).setup().get()
        idle()
        assertEquals(activity.getString(R.string.app_title, "zYrO"), activity.viewBinding.value.title.text.toString())
        // Under test the starting screen reports an invalid version and shows this dialog.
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
        // Counts the notification channels created during application setup.
        assertEquals(8, app.getSystemService(NotificationManager::class.java)!!.notificationChannels.size)
        val crash = CustomActivityOnCrash.getConfig()
        assertEquals(R.mipmap.ic_launcher, crash.errorDrawable)
        assertEquals(2000, crash.minTimeBetweenCrashesMs)
        assertTrue(crash.isShowErrorDetails)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // Uses MMKV only to show that the application's setup left it usable.
        MMKV.defaultMMKV().encode("probe", 1)
    }

    /** The manifest's providers start the process lifecycle the app-open ad waits for and the crash handler. */
    @Test
    fun appOpenAdLoadsAndShowsWhenTheAppComesToTheFrontAndACrashOpensTheCrashScreen() {
        // Must run before any activity starts, so the process lifecycle observes that activity's
        // start and stop.
        createManifestProviders()
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup()
        idle()
        // Finds the ad helper among the application's registered lifecycle callbacks through
        // reflection; exactly one is expected.
        val adUtil = ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks").filterIsInstance<AppOpenAdUtil>().single()
        val first = adUtil.appOpenAd!!
        screen.pause().stop()
        // Moving the only activity to the background, waiting a second for the process lifecycle's
        // delayed stop, then resuming counts as the app coming to the front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.start().resume()
        idle()
        assertTrue(first.fullScreenContentCallback is FullScreenCallback)
        // Showing the first ad makes the helper load a new one, so the field now holds a different
        // object.
        assertNotSame(first, adUtil.appOpenAd!!)

        // The handler's last step ends the process; here that exit is refused, and the handler is
        // removed after, so that it handles no later test's threads.
        System.setSecurityManager(object : SecurityManager() {
            // Permits every other check, so that only exit is blocked.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) {
                // The SecurityException from the refused exit propagates out of the handler, which
                // is what assertThrows expects.
                Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            }
        } finally {
            System.setSecurityManager(null)
            // Clears the handler that the crash library installed.
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
        // Before reaching exit, the handler started the crash screen and put the error in the
        // intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component!!.className)
        val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        val details = crash.findViewById<TextView>(com.welrovio.common.R.id.tvDetails)!!.text.toString()
        assertTrue(details.startsWith(crash.getString(com.welrovio.common.R.string.message_crash)))
        assertTrue(details.contains("IllegalStateException: boom"))
        // Opened without crash data, the crash screen finishes at once.
        val bare = Robolectric.buildActivity(CrashActivity::class.java, Intent(app, CrashActivity::class.java)).setup().get()
        assertTrue(bare.isFinishing)
    }

    @Test
    fun sameRestrictionsAnnouncedTwiceKeepOneProfilePerUuid() {
        val uuids = listOf("00000000-0000-0000-0000-00000000000a", "00000000-0000-0000-0000-00000000000b")
        val entries = uuids.mapIndexed { i, uuid ->
            Bundle().apply { putString("uuid", uuid); putString("name", "Corp $i"); putString("ovpn", "remote 127.0.0.1 1194\nca ca.crt\nauth-user-pass") }
        }
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(
            Bundle().apply { putParcelableArray("vpn_configuration_list", entries.toTypedArray()) })
        // Delivers the same restrictions twice; the second delivery must update the profiles, not
        // duplicate them.
        repeat(2) { CallbackReceiver(AppRestrictions.c(), 4).onReceive(app, Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED)) }
        assertEquals(listOf("Corp 0", "Corp 1"), uuids.map { ProfileManager.c(0, 0, app, it).d })
        // Reads the private static profile map to count entries; two Corp entries means the second
        // delivery added none.
        val kept = ProfileManager::class.java.getDeclaredField("profiles").apply { isAccessible = true }.get(null) as Map<*, *>
        assertEquals(2, kept.values.count { (it as VpnProfile).d.orEmpty().startsWith("Corp") })
    }

    /**
     * Gold is the server that appears only after VIP is chosen in the server-type dialog. Hy
     * carries a hysteria conf instead of SSH ports. SSH One's ssl port is 0.
     */
    private val config = """{"servers":[
        {"flag":"us","name":"SSH One","info":"free","host":"10.0.0.1","ssh":{"ssh":22,"ssl":0}},
        {"flag":"de","name":"Hy","info":"free","host":"hy.test","hysteria":{"conf":"{\"server\":\"hy.test:443\"}"}},
        {"flag":"fr","name":"Gold","info":"VIP line","host":"10.0.0.2","ssh":{"ssh":22}}],
        "networks":[{"method":"Direct","name":"Plain","info":""},{"method":"SSL","name":"Tls","info":"","sni":"s.test"}]}"""

    /**
     * Lists the display strings of the server spinner when first is true, otherwise of the network
     * spinner.
     */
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
        // Points name resolution at the local server, which is why the Hysteria intent later
        // carries 10.9.9.9.
        System.setProperty("anjvpn.doh", "http://127.0.0.1:${dns.address.port}/resolve")
        try {
            FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", config)
            // A null prepare result means the VPN permission is already granted, so connecting
            // does not stop at the consent screen.
            ShadowVpnService.setPrepareResult(null)
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // Drops services started during setup, so nextStartedService returns the one the
            // connect click starts.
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
            // For the Direct network on an SSH server the tunnel type is 1.
            assertEquals(1, ssh.getIntExtra("tunnelType", 0))
            assertEquals("10.0.0.1", DataHolder.extras!!.getString("server"))
            assertEquals(home.getString(R.string.label_disconnect), home.btnConnect.text.toString())
            home.btnConnect.performClick()
            assertFalse(home.connected)

            home.spnNetwork.setSelection(1)
            home.btnConnect.performClick()
            // The Tls network uses SSL, which SSH One does not offer, so the click only shows this
            // toast and starts no service.
            assertEquals(home.getString(R.string.error_server_lacks_method, "SSH One"), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(app).nextStartedService)

            home.spnServer.setSelection(1)
            home.spnNetwork.setSelection(0)
            home.btnConnect.performClick()
            val hy = shadowOf(app).nextStartedService
            assertEquals(HysteriaService::class.java.name, hy.component!!.className)
            assertEquals("10.9.9.9", hy.getStringExtra("server"))
            // The host in the Hysteria conf is replaced by the resolved address, and port 443 is
            // kept.
            assertEquals("{\"server\":\"10.9.9.9:443\"}", hy.getStringExtra("hysteriaConf"))
        } finally {
            System.clearProperty("anjvpn.doh")
            dns.stop(0)
        }
    }

    @Test
    @Config(shadows = [ShadowVpnBuilder::class])
    fun homeConnectsV2RayThroughItsEngineAndTheTunnel() {
        // Port 0 lets the engine pick a free SOCKS port, which the log line checked below reports.
        val conf = """{"inbounds":[{"port":0,"listen":"127.0.0.1","protocol":"socks"}],
            "outbounds":[{"protocol":"vmess","settings":{"vnext":[{"address":"v2.test","port":443}]}}]}"""
        // The conf is stored encoded with the check value for "V2" and quoted as a JSON string;
        // the started intent must carry it decoded.
        val encoded = JSONObject.quote(EncryptionUtil.encodeString(AppUtil.getCheckValue(app, "V2"), conf))
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", """{"servers":[{"flag":"nl","name":"V2","info":"free",
            "host":"127.0.0.1","v2ray":{"conf":$encoded}}],"networks":[{"method":"Direct","name":"Plain","info":""}]}""")
        ShadowVpnService.setPrepareResult(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(app).clearStartedServices()
        home.btnConnect.performClick()
        val v2 = shadowOf(app).nextStartedService
        assertEquals(V2RayVpnService::class.java.name, v2.component!!.className)
        assertEquals(conf, v2.getStringExtra("v2rayConfig"))

        // Starting the V2Ray service brings up its SOCKS proxy, then starts TunnelVpnService.
        val service = Robolectric.buildService(V2RayVpnService::class.java, v2).create().startCommand(0, 1)
        assertTrue(VpnStatus.logItems().any { it.message.startsWith("V2Ray: SOCKS5 proxy on 127.0.0.1:") })
        val vpn = shadowOf(app).nextStartedService
        assertEquals(TunnelVpnService::class.java.name, vpn.component!!.className)
        val tunnel = Robolectric.buildService(TunnelVpnService::class.java, vpn).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 10_000
        // The tunnel comes up on another thread, so the test polls for up to 10 seconds.
        while (!TunnelState.getInstance().running && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(TunnelState.getInstance().running)
        idle()
        assertTrue(VpnStatus.isVpnActive())
        service.destroy()
        tunnel.destroy()
    }

    @Test
    fun homeButtonFollowsTheTunnelUntilItsVpnIsRevoked() {
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", config)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val conf = """{"server":"127.0.0.1:4433","socks5":{"listen":"127.0.0.1:0"}}"""
        // Starting Hysteria directly, not through home, still switches home's button to
        // disconnect.
        val hysteria = Robolectric.buildService(HysteriaService::class.java, Intent().putExtra("hysteriaConf", conf)).create().startCommand(0, 1)
        idle()
        assertEquals(home.getString(R.string.label_disconnect), home.btnConnect.text.toString())
        // Revoking the VPN makes the Hysteria service stop itself. Only once that service is
        // destroyed does the button return to connect.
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
        // Only Gold remains in the list, and the button now reads VIP.
        assertEquals("VIP", home.btnServerType.text.toString())

        // The user field stays disabled until the pro-service switch is turned on.
        assertFalse(home.etUser.isEnabled)
        home.findViewById<CompoundButton>(R.id.swProService)!!.performClick()
        assertTrue(home.proService && home.etUser.isEnabled)
        val hidden = home.etPassword.transformationMethod
        home.ivPasswordToggle.performClick()
        // The toggle swaps the password field's transformation method, so the check compares by
        // identity.
        assertTrue(hidden !== home.etPassword.transformationMethod)
    }

    @Test
    fun menuOpensScreensAndCustomServersAppearAfterReturn() {
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources", config)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Menu position 0 opens settings, and position 2 opens the custom servers screen.
        home.powerMenu!!.menuListView.performItemClick(null, 0, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.powerMenu!!.menuListView.performItemClick(null, 2, 0)
        val custom = shadowOf(home).nextStartedActivity
        assertEquals(CustomActivity::class.java.name, custom.component!!.className)
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "customServer",
            """{"servers":[{"flag":"us","name":"Mine","info":"","host":"10.1.1.1","ssh":{"ssh":22}}]}""")
        // RESULT_OK with refreshServers makes home reload, appending the customServer file's
        // entries to the resource servers.
        shadowOf(home).receiveResult(custom, Activity.RESULT_OK, Intent().putExtra("refreshServers", true))
        assertEquals(listOf("SSH One", "Hy", "Mine"), spinnerItems(home, true))
    }

    /** Home with one SSH server and the own-tweak switch on, the connection allowed. */
    private fun tweakHome(): HomeActivity {
        FileUtil.writeEncryptedFile(app, app.filesDir.absolutePath, "resources",
            """{"servers":[{"flag":"us","name":"S","info":"","host":"10.0.0.1","ssh":{"ssh":22,"proxy":8080,"ssl":443}}],"networks":[]}""")
        ShadowVpnService.setPrepareResult(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The tweak settings button stays hidden until the own-tweak switch is on.
        assertEquals(View.GONE, home.findViewById<Button>(R.id.btnTweakSettings)!!.visibility)
        home.swTweak.performClick()
        return home
    }

    private fun tweakDialog(home: HomeActivity, entry: Int): Dialog {
        // The selected network entry decides which fields the dialog shows, and the settings are
        // saved separately for each entry.
        home.spnNetwork.setSelection(entry)
        home.findViewById<Button>(R.id.btnTweakSettings)!!.performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.field(id: Int) = findViewById<EditText>(id)!!

    @Test
    fun ownTweakEntriesAreSetInTheirDialogAndConnectWithThem() {
        val home = tweakHome()
        var dialog = tweakDialog(home, 0)
        // Method index 2 is Proxy + Payload, as the connect extras confirm.
        dialog.findViewById<Spinner>(R.id.spnTweakMethod)!!.setSelection(2)
        dialog.field(R.id.etTweakPayload).setText("GET / HTTP/1.1[crlf][crlf]")
        // The proxy is entered as host:port and split into proxy and proxyPort when connecting.
        dialog.field(R.id.etTweakProxy).setText("1.2.3.4:3128")
        dialog.field(R.id.etTweakSni).setText("own.test")
        dialog.findViewById<Button>(R.id.btnTweakSave)!!.performClick()
        assertFalse(dialog.isShowing)
        home.btnConnect.performClick()
        DataHolder.extras!!.run {
            assertEquals("Proxy + Payload", getString("connectMethod"))
            assertEquals("1.2.3.4", getString("proxy"))
            assertEquals(3128, getInt("proxyPort"))
            assertEquals("GET / HTTP/1.1[crlf][crlf]", getString("payload"))
        }
        // Disconnects so that the next connect click starts a fresh connection.
        home.disconnect()

        // Entry 4 is "SSL": its dialog has only the SNI.
        dialog = tweakDialog(home, 4)
        assertEquals(View.GONE, dialog.field(R.id.etTweakPayload).visibility)
        dialog.field(R.id.etTweakSni).setText("mine.test")
        dialog.findViewById<Button>(R.id.btnTweakSave)!!.performClick()
        home.btnConnect.performClick()
        assertEquals("mine.test", DataHolder.extras!!.getString("sni"))
        // With SSL the server port is the server's ssl port, 443, not its ssh port.
        assertEquals(443, DataHolder.extras!!.getInt("serverPort"))

        // Reopening entry 0 shows what was saved for it earlier, untouched by entry 4's save.
        dialog = tweakDialog(home, 0)
        assertEquals("Proxy + Payload", dialog.findViewById<Spinner>(R.id.spnTweakMethod)!!.selectedItem)
        assertEquals("own.test", dialog.field(R.id.etTweakSni).text.toString())
    }

    @Test
    fun ownTweakRefusesAProxyThatIsNotHostAndPort() {
        val dialog = tweakDialog(tweakHome(), 0)
        // A host with no port is refused.
        dialog.field(R.id.etTweakProxy).setText("1.2.3.4")
        dialog.findViewById<Button>(R.id.btnTweakSave)!!.performClick()
        assertEquals(app.getString(R.string.error_tweak_proxy), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Nothing was stored under the proxy key.
        assertNull(MMKV.defaultMMKV().decodeString("proxy"))
    }
}
