/*
 * Lets the user view, add, edit and save custom servers and network tweaks. onCreate reads the
 * encrypted "customServer" and "customNetwork" files, converts each JSON entry through ConfigUtil
 * into the servers and networks lists, and renders both lists into adapters. The add/edit dialogs
 * fill their forms from those lists and hand the binding, mode and position to
 * AcceptClickListener. saveConfigServer and saveConfigNetwork rewrite the matching file from the
 * list, rebuild the adapter and set a changed flag, which onBackPressed returns to the caller in a
 * result Intent. Banner and interstitial ads follow the activity lifecycle, and onResume disables
 * the editing buttons while the VPN is active.
 */
package com.welrovio.anjvpn.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.gson.Gson
import com.ironsource.mediationsdk.IronSource
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.domain.Network
import com.welrovio.anjvpn.domain.Server
import com.welrovio.anjvpn.util.ConfigUtil
import com.welrovio.anjvpn.util.FileUtil
import com.welrovio.vpn_status.VpnStatus
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AcceptClickListener
import unnamed.ActivityCustomBinding
import unnamed.AdLoadCallback
import unnamed.BannerAdListener
import unnamed.BindingCheckedListener
import unnamed.BindingClickListener
import unnamed.CustomActivityFunction
import unnamed.CustomActivityInitializer
import unnamed.CustomClickListener
import unnamed.CustomLongClickListener
import unnamed.DialogFactory
import unnamed.DismissClickListener
import unnamed.InterstitialController
import unnamed.InterstitialLoadHandler
import unnamed.ItemNetworkBinding
import unnamed.ItemServerBinding
import unnamed.MethodSelectedListener
import unnamed.NetworkAdapter
import unnamed.PayloadDialogBinding
import unnamed.ServerAdapter
import unnamed.ServerDialogBinding
import unnamed.StringArrayAdapter
import unnamed.hide
import unnamed.showMessage
import unnamed.visibleIf

class CustomActivity : AppCompatActivity() {

    /**
     * Inflated lazily on first access, which is setContentView in onCreate, so every later view
     * lookup works on that same inflated tree.
     */
    val viewBinding by lazy { ActivityCustomBinding.inflate(layoutInflater) }

    /**
     * Filled from string array resources in onCreate. Because they are lateinit, reading them
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var methods: Array<String>
    lateinit var dns: Array<String>
    lateinit var nsRes: Array<String>

    /**
     * Parallel lists: cName[i] is the country name for code cCode[i]. The country spinner is built
     * from cName, so a spinner position is also an index into cCode.
     */
    lateinit var cCode: ArrayList<String>
    lateinit var cName: ArrayList<String>

    lateinit var mAdView: AdView
    /**
     * Nullable because the interstitial loads asynchronously. onDestroy releases the controller
     * only when one has been set.
     */
    var interstitialAd: InterstitialAd? = null
    var interstitialController: InterstitialController? = null

    /**
     * Set by the save methods and read only in onBackPressed, which tells the caller which list to
     * reload.
     */
    var serversChanged = false
    var networksChanged = false

    val layoutHelper by lazy(CustomActivityInitializer(this))

    /**
     * In-memory copies of the saved entries. When they are non-empty, adapter positions match list
     * indices, and the dialogs use these indices as pos.
     */
    val servers = arrayListOf<Server>()
    val networks = arrayListOf<Network>()

    /**
     * showServerDialog refuses to edit any server whose info text contains this label.
     */
    val vpnGateLabel = "VPN Gate"

    val configUtil by lazy { ConfigUtil() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbarBinding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // These arrays must be loaded before any dialog opens, because the dialogs build their
        // spinners and dropdowns from them.
        methods = resources.getStringArray(R.array.method_ssh)
        dns = resources.getStringArray(R.array.dns)
        nsRes = resources.getStringArray(R.array.ns_resolution)

        try {
            // Both lists are created before the asset is opened, so an IOException leaves them
            // empty rather than uninitialised.
            cCode = arrayListOf()
            cName = arrayListOf()

            val br = assets.open("cc").bufferedReader()

            val content = arrayListOf<String>()
            // forEachLine reads every line and then closes the reader.
            br.forEachLine { content.add(it) }

            // Each line holds a two-letter country code, a separator and the country name
            for (line in content) {
                // For a line such as "ab Some Name", the code is "ab" (characters 0–1) and the
                // name is "Some Name" (from index 3 on).
                cCode.add(line.substring(0, 2))
                cName.add(line.substring(3))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // True only if the "importedServer" file decrypts and parses to an object with a "servers"
        // array; this decides whether the remove button is visible.
        val hasImportedServers = hasImportedServers()

        viewBinding.btnRemoveImportedResources.visibleIf(hasImportedServers)

        // If there is no readable file, the block is skipped and servers stays empty. loadServers
        // then shows the placeholder row.
        FileUtil.readDecryptedFile(this, "customServer")?.let { fileData ->
            val serversArray = try {
                val obj = JSONObject(fileData)
                obj.getJSONArray("servers")
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }

            serversArray?.let { array ->
                val gson = Gson()
                val tempServers = arrayListOf<Server>()

                // Each element goes through its JSON string into Gson and is then converted with
                // false, the load direction. saveConfigServer converts with true before writing.
                for (i in 0..<array.length()) {
                    val server = gson.fromJson(JSONObject(array[i].toString()).toString(), Server::class.java)

                    configUtil.let {
                        val parsedServer = it.transformServer(this, server, false)
                        tempServers.add(parsedServer)
                    }
                }

                // Entries are collected in tempServers first, so servers is replaced only after
                // every element has converted.
                servers.clear()
                servers.addAll(tempServers)
            }
        }

        // Runs even when nothing was loaded, so the list always gets an adapter, either the
        // placeholder or real rows.
        loadServers()

        FileUtil.readDecryptedFile(this, "customNetwork")?.let { fileData ->
            val networksArray = try {
                val obj = JSONObject(fileData)
                obj.getJSONArray("networks")
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }

            networksArray?.let { array ->
                val gson = Gson()
                val tempNetworks = arrayListOf<Network>()

                for (i in 0..<array.length()) {
                    // Same conversion as for servers, using transformNetwork with false on load
                    // and true on save.
                    val network = gson.fromJson(JSONObject(array[i].toString()).toString(), Network::class.java)

                    configUtil.let {
                        val parsedNetwork = it.transformNetwork(this, network, false)
                        tempNetworks.add(parsedNetwork)
                    }
                }

                networks.clear()
                networks.addAll(tempNetworks)
            }
        }

        loadNetworks()

        // With no saved servers there is nothing to refresh, so the refresh icon starts hidden.
        if (servers.isEmpty()) {
            viewBinding.ivRefreshServerStat.hide()
        }

        // The integer picks the action inside CustomClickListener, and each of the eight views
        // gets its own code from 0 to 7.
        viewBinding.ivRefreshServerStat.setOnClickListener(CustomClickListener(this, 0))
        viewBinding.btnAddServer.setOnClickListener(CustomClickListener(this, 1))
        viewBinding.btnImportServer.setOnClickListener(CustomClickListener(this, 2))
        viewBinding.btnAddNetwork.setOnClickListener(CustomClickListener(this, 3))
        viewBinding.btnImportNetwork.setOnClickListener(CustomClickListener(this, 4))
        viewBinding.btnExportServers.setOnClickListener(CustomClickListener(this, 5))
        viewBinding.btnExportNetworks.setOnClickListener(CustomClickListener(this, 6))
        viewBinding.btnRemoveImportedResources.setOnClickListener(CustomClickListener(this, 7))

        viewBinding.headerView.setOnLongClickListener(CustomLongClickListener(this))

        mAdView = viewBinding.adView
        mAdView.loadAd(AdRequest.Builder().build())
        mAdView.adListener = BannerAdListener(this, 1)

        // The load result arrives asynchronously in InterstitialLoadHandler, tagged with
        // AD_TYPE_CUSTOM.
        InterstitialAd.load(this, getString(R.string.admob_interstitial_custom), AdRequest.Builder().build(), InterstitialLoadHandler(this, AdLoadCallback.AD_TYPE_CUSTOM))

        // Only a message is shown here. The buttons themselves are disabled in onResume, which
        // runs after onCreate.
        if (VpnStatus.isVpnActive()) {
            val msg = getString(R.string.message_disconnect_to_edit)
            showMessage(false, msg, duration = 1)
        }
    }

    override fun onDestroy() {
        // Ad resources are freed before super.onDestroy tears down the activity.
        mAdView.destroy()
        interstitialController?.release()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        // A result is set only when a save happened; otherwise the caller gets the default
        // RESULT_CANCELED. The two extras let the caller reload just the list that changed.
        if (serversChanged || networksChanged) {
            Intent().apply {
                putExtra("refreshServers", serversChanged)
                putExtra("refreshNetworks", networksChanged)
                setResult(Activity.RESULT_OK, this)
            }
        }
        // setResult has to come before this call, because super.onBackPressed finishes the
        // activity and returns the result.
        super.onBackPressed()
    }

    override fun onPause() {
        // The banner and the IronSource SDK are paused and resumed together with the activity.
        mAdView.pause()
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
        IronSource.onResume(this)

        if (VpnStatus.isVpnActive()) {
            // The refresh icon and the remove-imported button are not part of this list, so they
            // stay usable while the VPN is active.
            viewBinding.btnAddServer.isEnabled = false
            viewBinding.btnImportServer.isEnabled = false
            viewBinding.btnAddNetwork.isEnabled = false
            viewBinding.btnImportNetwork.isEnabled = false
            viewBinding.btnExportServers.isEnabled = false
            viewBinding.btnExportNetworks.isEnabled = false
        }
    }

    fun loadServers() {
        val icons = arrayListOf<Int>()
        val names = arrayListOf<String>()
        val info = arrayListOf<String>()
        val ports = arrayListOf<Pair<String, Int>>()

        var x = 0

        // The method is the first non-null config, checked in the order openvpn, ssh, hysteria,
        // v2ray. A server with both ssh and v2ray set is treated as SSH.
        for ((i, server) in servers.withIndex()) {
            val method = when {
                server.openvpn != null -> Method.OPENVPN
                server.ssh != null -> Method.SSH
                server.hysteria != null -> Method.HYSTERIA
                server.v2ray != null -> Method.V2RAY
                else -> Method.CUSTOM
            }

            val address = when (method) {
                Method.OPENVPN, Method.SSH -> server.host ?: ""

                // Hysteria and V2Ray hosts are not read from server.host but from the conf, which
                // the load already decoded. They fall back to "" when none can be extracted.
                Method.HYSTERIA -> ConfigUtil.extractHost(server.hysteria?.conf) ?: ""

                Method.V2RAY -> ConfigUtil.extractAddress(server.v2ray?.conf) ?: ""

                else -> ""
            }

            // The port is chosen by ConfigUtil from the server and the method code, so it can
            // differ by protocol.
            val defaultPort = configUtil.getDefaultPort(server, method.code)

            // ports, icons, names and info are filled in the same order, so adapter row i
            // describes servers[i].
            ports.add(Pair(address, defaultPort))

            // A flag of "ab" gives "img_ab". getIdentifier returns 0 when no drawable has that
            // name.
            val flag = String.format("img_%s", server.flag)
            icons.add(resources.getIdentifier(flag, "drawable", packageName))
            names.add(server.name)
            info.add(server.info)

            // After the loop, x equals servers.size, so zero means the list was empty.
            x = i + 1
        }

        if (x == 0) {
            // The placeholder row has an empty address and port -1, so it carries no usable
            // endpoint.
            ports.add(Pair("", -1))
            icons.add(resources.getIdentifier("img_xx", "drawable", packageName))
            names.add(getString(R.string.label_your_servers_go_here))
            info.add(getString(R.string.label_add_now))
        }

        viewBinding.serverList.adapter = ServerAdapter(
            this,
            ports.toList(),
            icons.toIntArray(),
            names.toTypedArray(),
            info.toTypedArray(),
            CustomActivityFunction(this, 0)
        )
        // Selecting a row hides the divider in that row's own view, found by binding the selected
        // view.
        viewBinding.serverList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val binding = view?.let { ItemServerBinding.bind(it) }
                binding?.run { divider.hide() }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    fun loadNetworks() {
        val icons = arrayListOf<Int>()
        val names = arrayListOf<String>()
        val info = arrayListOf<String>()

        var x = 0

        for ((i, network) in networks.withIndex()) {
            // Networks without an icon use "rocket", which resolves to img_rocket.
            val flag = String.format("img_%s", network.icon ?: "rocket")
            icons.add(resources.getIdentifier(flag, "drawable", packageName))
            names.add(network.name)
            info.add(network.info)

            x = i + 1
        }

        // Placeholder row, like the one in loadServers but without port data, because
        // NetworkAdapter takes no ports.
        if (x == 0) {
            icons.add(resources.getIdentifier("img_warning", "drawable", packageName))
            names.add((getString(R.string.label_your_tweaks_go_here)))
            info.add((getString(R.string.label_add_now)))
        }

        viewBinding.networkList.adapter = NetworkAdapter(this, icons.toIntArray(), names.toTypedArray(), info.toTypedArray())
        viewBinding.networkList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val binding = view?.let { ItemNetworkBinding.bind(it) }
                binding?.run { divider.hide() }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /*region ShowDialog*/
    fun showNetworkDialog(pos: Int) {
        val networkView = layoutInflater.inflate(R.layout.payload_dialog, null, false)

        val networkBinding = PayloadDialogBinding.bind(networkView)

        val networkAdapter = StringArrayAdapter(this, methods)

        networkBinding.spnMethod.adapter = networkAdapter
        // The listener is given the dialog binding, so method changes can update the same form.
        networkBinding.spnMethod.onItemSelectedListener = MethodSelectedListener(this, networkBinding)

        networkBinding.etPayload.setSingleLine(false)
        networkBinding.etPayload.maxLines = 4

        networkBinding.btnAcvInfo.setOnClickListener(BindingClickListener(this, 3, networkBinding))

        networkBinding.cbUseproxy.setOnCheckedChangeListener(BindingCheckedListener(networkBinding, 1))

        // A non-negative position edits the network at that position, otherwise a new one is added
        val isEditMode = pos > -1

        if (isEditMode) {
            val prefillNetwork = networks[pos]

            val noProxy = prefillNetwork.proxy == null

            val method = prefillNetwork.method
            var index = 0
            // Linear search by exact string. If the stored method is not in the array, index stays
            // 0 and the first method is selected.
            for (i in methods.indices) {
                if (methods[i] == method) {
                    index = i
                    break
                }
            }
            networkBinding.spnMethod.setSelection(index)

            networkBinding.etNetworkInfo.setText(prefillNetwork.name)
            networkBinding.etNetworkDesc.setText(prefillNetwork.info)

            prefillNetwork.payload?.let {
                networkBinding.etPayload.setText(it)
            }

            prefillNetwork.sni?.let {
                networkBinding.etSni.setText(it)
            }

            prefillNetwork.requestHost?.let {
                networkBinding.etRequestHost.setText(it)
            }

            prefillNetwork.icon?.let {
                networkBinding.etIcon.setText(it)
            }

            prefillNetwork.proxy?.let {
                networkBinding.etProxyHost.setText(it.host)
                networkBinding.etProxyPort.setText("${it.port}")
            }

            networkBinding.cbUseproxy.isChecked = noProxy

            // The proxy fields are enabled only when the stored network has a proxy.
            val isChecked = !noProxy
            networkBinding.tilProxyHost.isEnabled = isChecked
            networkBinding.tilProxyPort.isEnabled = isChecked

        } else {
            // A new network starts with the proxy fields disabled until the checkbox listener
            // changes them.
            networkBinding.tilProxyHost.isEnabled = false
            networkBinding.tilProxyPort.isEnabled = false
        }

        val dialog = DialogFactory.create(this, networkBinding.root, false)

        val title = if (isEditMode) getString(R.string.title_edit_network) else getString(R.string.title_add_network)

        networkBinding.tvTitle.text = title

        networkBinding.btnCancel.setOnClickListener(DismissClickListener(dialog, 0))

        // The mode and position are passed to the accept handler, which builds the network from
        // this form's binding.
        networkBinding.btnAccept.setOnClickListener(AcceptClickListener(this, networkBinding, isEditMode, pos, dialog))

        dialog.show()
    }

    fun showServerDialog(pos: Int) {
        // A non-negative position edits the server at that position, otherwise a new one is added
        val isEditMode = pos > -1

        // This check runs before any view is inflated, so a refused server costs nothing beyond
        // the message.
        if (isEditMode && servers[pos].info.contains(vpnGateLabel)) {
            val msg = getString(R.string.you_cannot_edit_this_server)
            showMessage(false, msg)
            return
        }

        val serverView = layoutInflater.inflate(R.layout.server_dialog, null, false)

        val serverBinding = ServerDialogBinding.bind(serverView)

        with(serverBinding) {
            // Inside with, this is the binding, so the activity is named explicitly as the adapter
            // context.
            spnCountry.adapter = StringArrayAdapter(this@CustomActivity, cName.toTypedArray())

            actvNsResolution.setAdapter(StringArrayAdapter(this@CustomActivity, nsRes))
            // Passing false to setText fills the field without opening the filter dropdown.
            // Resolution starts at the first entry and DNS starts empty.
            actvNsResolution.setText(nsRes[0], false)

            actvDns.setAdapter(StringArrayAdapter(this@CustomActivity, dns))
            actvDns.setText("", false)

            if (isEditMode) {
                val server = servers[pos]

                val flag = server.flag
                var index = 0
                // Case-insensitive match against the codes. An unknown flag falls back to position
                // 0.
                for (i in cCode.indices) {
                    if (cCode[i].equals(flag, true)) {
                        index = i
                        break
                    }
                }
                spnCountry.setSelection(index)

                etServerInfo.setText(server.name)
                etServerDesc.setText(server.info)
                etHost.setText(server.host)
                etWSHost.setText(server.wsHost)

                server.ssh?.let {
                    // Ports are nullable; a missing one gives setText(null), which leaves the
                    // field empty.
                    etSSHPort.setText(it.ssh?.toString())
                    etDropbear.setText(it.dropbear?.toString())
                    etProxyPort.setText(it.proxy?.toString())
                    etSSLPort.setText(it.ssl?.toString())
                    etWSPort.setText(it.ws?.toString())
                    etSSHWSPort.setText(it.wss?.toString())
                    etUDPGw.setText(it.badVpn?.toString())
                }

                server.dnstt?.let {
                    etNameserver.setText(it.ns)
                    etPubKey.setText(it.pubKey)
                    actvDns.setText(it.dns)

                    // The stored nsRes is an index into the ns_resolution array, not a text value.
                    actvNsResolution.setText(nsRes[it.nsRes], false)
                }

                server.account?.let {
                    etServerUser.setText(it.username)
                    etServerPass.setText(it.password)
                }
            } else {
                // New servers start at a fixed position in the country list, which depends on the
                // line order of the asset.
                spnCountry.setSelection(144)
            }
        }

        val dialog = DialogFactory.create(this, serverBinding.root, false)

        val title = if (isEditMode) getString(R.string.title_edit_server) else getString(R.string.title_add_server)

        serverBinding.tvTitle.text = title

        serverBinding.btnCancel.setOnClickListener(DismissClickListener(dialog, 1))

        // The binding comes first here, unlike in the network dialog; the argument types pick the
        // server overload of AcceptClickListener.
        serverBinding.btnAccept.setOnClickListener(AcceptClickListener(serverBinding, this, isEditMode, pos, dialog))

        dialog.show()
    }
    /*endregion*/

    fun saveConfigServer() {
        // Sorting reorders the list, so the old adapter positions become stale. loadServers below
        // rebuilds the adapter so rows and indices line up again.
        if (servers.size > 1) {
            servers.sortBy { it.name }
        }

        val gson = Gson()

        val arrayObj = JSONArray()

        for (server in servers) {
            configUtil.let {
                // Converts with true, the save direction, before Gson serialises each server into
                // the array.
                val tempServer = it.transformServer(this, server, true)
                arrayObj.put(JSONObject(gson.toJson(tempServer)))
            }
        }

        val obj = JSONObject()
        obj.put("servers", arrayObj)

        // The whole file is rewritten from the current list, so an entry removed from servers is
        // gone from disk after this call.
        FileUtil.writeEncryptedFile(this, filesDir.absolutePath, "customServer", obj.toString())

        loadServers()

        // The flag is set only after the write and the reload, and onBackPressed reports it to the
        // caller.
        serversChanged = true
    }

    fun saveConfigNetwork() {
        if (networks.size > 1) {
            // Mirrors saveConfigServer: sort by name, convert with true, rewrite "customNetwork",
            // then rebuild the adapter.
            networks.sortBy { it.name }
        }

        val gson = Gson()

        val arrayObj = JSONArray()

        for (network in networks) {
            configUtil.let {
                val tempNetwork = it.transformNetwork(this, network, true)
                arrayObj.put(JSONObject(gson.toJson(tempNetwork)))
            }
        }

        val obj = JSONObject()
        obj.put("networks", arrayObj)

        FileUtil.writeEncryptedFile(this, filesDir.absolutePath, "customNetwork", obj.toString())

        loadNetworks()

        networksChanged = true
    }

    /**
     * Returns true even for an empty "servers" array. A missing file, a file that cannot be
     * decrypted or a JSONException gives false.
     */
    fun hasImportedServers(): Boolean {
        FileUtil.readDecryptedFile(this, "importedServer")?.let { fileData ->
            val serversArray = try {
                val obj = JSONObject(fileData)
                obj.getJSONArray("servers")
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }

            if (serversArray != null) {
                return true
            }
        }
        return false
    }
}
