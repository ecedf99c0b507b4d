/*
 * The home screen reads saved flags from MMKV, loads the configuration into the shared ConfigUtil
 * and fills the server and network spinners. serverIndexes maps server spinner positions back to
 * ConfigUtil.servers. connect gets a bundle from ConfigUtil.buildConnectBundle, stores it in
 * DataHolder.extras, and starts services chosen by tunnel type and server method. disconnect stops
 * all six tunnel services. State listeners held from onResume to onPause keep connected, and with
 * it the button text, in step with VpnStatus. Results of the VPN consent and of CustomActivity
 * return through onActivityResult.
 */
package com.welrovio.anjvpn.presentation

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import com.tencent.mmkv.MMKV
import com.v2ray.ang.service.V2RayVpnService
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.domain.Server
import com.welrovio.anjvpn.presentation.log.LogActivity
import com.welrovio.anjvpn.util.ConfigUtil
import com.welrovio.anjvpn.util.FileUtil
import com.welrovio.common.tunnel.DnsttService
import com.welrovio.common.util.CoreAppUtil
import com.welrovio.hysteria.core.HysteriaService
import com.welrovio.openssh.OpenSSHService
import com.welrovio.vpn_status.DataHolder
import com.welrovio.vpn_status.VpnStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.services.JService
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AdLoadCallback
import unnamed.ConnectionState
import unnamed.DispatchRunnable
import unnamed.HomeCheckListener
import unnamed.PasswordToggleListener
import unnamed.ProfileSettings
import unnamed.TetherStatusListener
import unnamed.VpnStateListener

/**
 * Main screen: lists the servers of the chosen type and the networks (or, with the own-tweak
 * switch, the bare methods), takes the pro credentials and connects through the service the
 * server's tunnel needs.
 */
class HomeActivity : AppCompatActivity(), TetherStatusListener, VpnStateListener {

    companion object {
        const val DEFAULT_SERVER_TYPE = "Free"
        /**
         * typeOf skips the first entry and tests the rest in this order, so order decides which
         * type wins.
         */
        val SERVER_TYPES = listOf(DEFAULT_SERVER_TYPE, "VIP", "Pay", "Home")
        private const val REQUEST_VPN = 1
        private const val REQUEST_CUSTOM = 2
    }

    val kvStore: MMKV by lazy { MMKV.defaultMMKV() }
    /**
     * An existing ConfigUtil.instance is reused, otherwise a new one is created and stored there.
     */
    val configUtil: ConfigUtil = ConfigUtil.instance ?: ConfigUtil().also { ConfigUtil.instance = it }
    private val settings = ProfileSettings()

    var interstitialAd: InterstitialAd? = null
    var interstitialShown = false
    var proService = false
    var chosenServerType = DEFAULT_SERVER_TYPE
    var connected = false
        set(value) {
            field = value
            btnConnect.setText(if (value) R.string.label_disconnect else R.string.label_connect)
        }
    var powerMenu: PowerMenu? = null
    /**
     * Example: servers [A Free, B VIP, C Free] with type Free gives [0, 2], so spinner position 1
     * means server 2.
     */
    private var serverIndexes = listOf<Int>()

    lateinit var tvNetStat: TextView
    lateinit var etUser: EditText
    lateinit var etPassword: EditText
    lateinit var ivPasswordToggle: ImageView
    lateinit var spnServer: Spinner
    lateinit var spnNetwork: Spinner
    lateinit var swTweak: CompoundButton
    lateinit var btnServerType: Button
    lateinit var btnConnect: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        tvNetStat = view(R.id.tvNetStat)
        etUser = view(R.id.etUser)
        etPassword = view(R.id.etPassword)
        ivPasswordToggle = view(R.id.ivPasswordToggle)
        spnServer = view(R.id.spnServer)
        spnNetwork = view(R.id.spnNetwork)
        swTweak = view(R.id.swTweak)
        btnServerType = view(R.id.btnServerType)
        btnConnect = view(R.id.btnConnect)

        // The config must be loaded before the spinners are filled, and the spinners before
        // connected is read from VpnStatus.
        proService = kvStore.decodeBool("isProService", false)
        chosenServerType = kvStore.decodeString("serverType", DEFAULT_SERVER_TYPE) ?: DEFAULT_SERVER_TYPE
        loadConfig()
        populateServerSpinner()
        populateNetworkSpinner()
        setCredentialsEnabled(proService)
        buildPowerMenu()

        view<CompoundButton>(R.id.swProService).apply {
            isChecked = proService
            setOnCheckedChangeListener(HomeCheckListener(this@HomeActivity, 0))
        }
        swTweak.setOnCheckedChangeListener(HomeCheckListener(this, 1))
        view<Button>(R.id.btnTweakSettings).setOnClickListener { OwnTweakDialog.show(this) }
        ivPasswordToggle.setOnClickListener(PasswordToggleListener(this, PasswordToggleListener.FROM_TOGGLE))
        btnServerType.setOnClickListener(PasswordToggleListener(this, 1))
        view<ImageView>(R.id.ivMenu).setOnClickListener { powerMenu?.showAsDropDown(it) }
        btnConnect.setOnClickListener { if (connected) disconnect() else connect() }
        // The initial button state comes from whether a tunnel is already active.
        connected = VpnStatus.isVpnActive()

        // Only non-pro users load the home interstitial.
        if (!proService) {
            InterstitialAd.load(this, getString(R.string.admob_interstitial_home), AdRequest.Builder().build(),
                AdLoadCallback(this, AdLoadCallback.AD_TYPE_HOME))
        }
    }

    override fun onResume() {
        super.onResume()
        // Listeners are held only while the activity is resumed, so state and traffic updates
        // during a pause are not received.
        VpnStatus.addTetherStatusListener(this)
        VpnStatus.addListener(this)
    }

    override fun onPause() {
        VpnStatus.removeTetherStatusListener(this)
        VpnStatus.removeListener(this)
        super.onPause()
    }

    override fun onProfileUuidChanged(uuid: String) = Unit

    /** The button follows the tunnels' state. */
    override fun onStatusUpdate(state: String?, message: String?, resid: Int, level: ConnectionState?, intent: Intent?) =
        runOnUiThread { connected = VpnStatus.isVpnActive() }

    /** Traffic totals for tvNetStat, shown on the UI thread. */
    override fun updateTetherStatus(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        runOnUiThread(DispatchRunnable(18, this, "\u2193 " + CoreAppUtil.formatSize(bytesIn, false, resources),
            "\u2191 " + CoreAppUtil.formatSize(bytesOut, false, resources)))
    }

    /**
     * Throws if the layout lacks the id.
     */
    private fun <T : View> view(id: Int): T = findViewById<T>(id)!!

    /** Reads the downloaded resources and the custom files into ConfigUtil and drops its caches. */
    fun loadConfig() {
        // Position 0 is the own method, with "Direct" as its method. Each string of method_all
        // follows as both name and method, in the order the tweak spinner shows.
        val methods = listOf(getString(R.string.label_own_method) to "Direct") +
                resources.getStringArray(R.array.method_all).map { it to it }
        configUtil.apply {
            configJson = FileUtil.readDecryptedFile(this@HomeActivity, "resources")
            serversJsonA = FileUtil.readDecryptedFile(this@HomeActivity, "customServer")
            // Imported servers are saved into customServer too, so "importedServer" is not read.
            networksJsonA = FileUtil.readDecryptedFile(this@HomeActivity, "customNetwork")
            // The own-tweak list: entry 0 takes its method and details from the settings, the
            // others are the bare methods.
            networksArrayJson = JSONArray(methods.map { (name, method) ->
                JSONObject().put("method", method).put("name", name).put("info", "")
            }).toString()
            cachedServers = null
            cachedNetworks = null
            cachedNetworkList = null
            blockedApps = null
            allowedGames = null
        }
    }

    /** A server's type is the first of VIP, Pay and Home that its info names, else Free. */
    private fun typeOf(server: Server) =
        SERVER_TYPES.drop(1).firstOrNull { server.info.contains(it, true) } ?: DEFAULT_SERVER_TYPE

    fun populateServerSpinner() {
        val servers = configUtil.servers.orEmpty()
        // Only servers of the chosen type are shown, and their original indexes are kept for
        // connect.
        serverIndexes = servers.indices.filter { typeOf(servers[it]) == chosenServerType }
        spnServer.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            serverIndexes.map { servers[it].name })
        btnServerType.text = chosenServerType
    }

    fun populateNetworkSpinner() {
        // The tweak switch picks networkList instead of networks. The settings button shows only
        // in that mode.
        val networks = (if (swTweak.isChecked) configUtil.networkList else configUtil.networks).orEmpty()
        spnNetwork.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, networks.map { it.name })
        view<Button>(R.id.btnTweakSettings).visibility = if (swTweak.isChecked) View.VISIBLE else View.GONE
    }

    fun setCredentialsEnabled(enabled: Boolean) {
        etUser.isEnabled = enabled
        etPassword.isEnabled = enabled
        ivPasswordToggle.isEnabled = enabled
    }

    /** The menu to the other screens; the contest (points for watching ads) is left out for pro users. */
    fun buildPowerMenu() {
        // listOfNotNull drops the contest entry for pro users. The click handler indexes this same
        // list, so positions still match the shown items.
        val entries = listOfNotNull(
            R.string.menu_settings to SettingsActivity::class.java,
            R.string.menu_about to AboutActivity::class.java,
            R.string.menu_custom to CustomActivity::class.java,
            R.string.menu_tether to TetherActivity::class.java,
            R.string.menu_speed_test to SpeedTestActivity::class.java,
            if (proService) null else R.string.menu_contest to ContestActivity::class.java,
            R.string.menu_games to GamesListActivity::class.java,
            R.string.menu_log to LogActivity::class.java
        )
        // The old menu is dismissed before it is replaced, so rebuilding after a pro change does
        // not leave it open.
        powerMenu?.dismiss()
        powerMenu = PowerMenu.Builder(this)
            .setLifecycleOwner(this)
            .addItemList(entries.map { PowerMenuItem(getString(it.first)) })
            .setOnMenuItemClickListener(OnMenuItemClickListener<PowerMenuItem> { position, _ ->
                powerMenu?.dismiss()
                val target = entries[position].second
                // CustomActivity is started for a result so its refresh flags come back to
                // onActivityResult.
                if (target == CustomActivity::class.java) {
                    startActivityForResult(Intent(this, target), REQUEST_CUSTOM)
                } else {
                    startActivity(Intent(this, target))
                }
            })
            .build()
    }

    fun connect() {
        // A non-null intent means VPN consent is needed. connect returns here and runs again from
        // onActivityResult when the result is OK.
        VpnService.prepare(this)?.let {
            startActivityForResult(it, REQUEST_VPN)
            return
        }
        // An empty server or network list leaves nothing to connect to.
        if (serverIndexes.isEmpty() || spnNetwork.count == 0) return
        val serverIndex = serverIndexes[spnServer.selectedItemPosition]
        val server = configUtil.servers.orEmpty()[serverIndex]
        // The checks run in order, so a server with both openvpn and ssh set counts as OpenVPN.
        val serverType = when {
            server.openvpn != null -> Method.OPENVPN
            server.ssh != null -> Method.SSH
            server.hysteria != null -> Method.HYSTERIA
            server.v2ray != null -> Method.V2RAY
            else -> Method.CUSTOM
        }.code
        val riseUp = swTweak.isChecked
        val networkIndex = spnNetwork.selectedItemPosition
        // The method comes from the same list the network spinner shows, at its selected position.
        val method = (if (riseUp) configUtil.networkList else configUtil.networks).orEmpty()[networkIndex].method
        // A null bundle returns before any service is started or state is changed.
        val bundle = configUtil.buildConnectBundle(this, serverIndex, networkIndex, method, riseUp, kvStore,
            settings, server.name, serverType, etUser.text.toString(), etPassword.text.toString()) ?: return
        settings.udpgwAddress?.let { bundle.putString("udpResolver", it) }
        DataHolder.extras = bundle
        // OpenVPN (type 2) was already queued by ConfigUtil; its payload or SSL methods go through
        // the local injector.
        if (bundle.getInt("tunnelType") == 3) startTunnel(DnsttService::class.java, bundle)
        when (serverType) {
            // An OpenVPN bundle without payload or sni starts no service here.
            Method.OPENVPN.code -> if (bundle.containsKey("payload") || bundle.containsKey("sni")) startTunnel(JService::class.java, bundle)
            Method.SSH.code -> startTunnel(OpenSSHService::class.java, bundle)
            Method.HYSTERIA.code -> startTunnel(HysteriaService::class.java, bundle)
            Method.V2RAY.code -> startTunnel(V2RayVpnService::class.java, bundle)
        }
        // connected turns true as soon as the services are asked to start. onStatusUpdate later
        // replaces it with VpnStatus.isVpnActive().
        connected = true
        if (!interstitialShown) interstitialAd?.show(this)
    }

    private fun startTunnel(service: Class<*>, bundle: Bundle) {
        startService(Intent(this, service).putExtras(bundle))
    }

    fun disconnect() {
        // Every tunnel service is stopped, whichever one was started; stopping one that is not
        // running has no effect.
        listOf(DnsttService::class.java, JService::class.java, OpenSSHService::class.java, HysteriaService::class.java,
            V2RayVpnService::class.java, OpenVPNService::class.java).forEach { stopService(Intent(this, it)) }
        connected = false
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A declined consent or a cancelled CustomActivity is ignored, so nothing reconnects or
        // reloads.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_VPN) connect()
        if (requestCode == REQUEST_CUSTOM && data != null) {
            // The config is reloaded before either spinner is refilled, so they read the new
            // files.
            loadConfig()
            if (data.getBooleanExtra("refreshServers", false)) populateServerSpinner()
            if (data.getBooleanExtra("refreshNetworks", false)) populateNetworkSpinner()
        }
    }
}
