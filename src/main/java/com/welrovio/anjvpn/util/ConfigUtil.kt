/*
 * Turns JSON configuration strings into cached lists of servers, networks and app ids, converts
 * their stored fields, and builds the Bundle that describes one connection. The JSON strings are
 * public fields. The list getters parse them on first use and keep each non-null result in a
 * matching cache field, so a caller that replaces a JSON string must also set that cache back to
 * null before the change shows. buildConnectBundle reads servers and networks by index, converts
 * them with isEncrypt false, applies preference overrides, and checks that the method fits the
 * server's ports. For server type 2 it also builds and starts an OpenVPN profile through
 * startOpenVpnProfile.
 */
package com.welrovio.anjvpn.util

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.gson.Gson
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.domain.App
import com.welrovio.anjvpn.domain.Network
import com.welrovio.anjvpn.domain.Server
import com.welrovio.common.util.CoreAppUtil
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ProfileManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ConnectionConf
import unnamed.MessageDialogUtil
import unnamed.ProfileSettings
import unnamed.ProfileStarter
import unnamed.getConnectMethod
import java.io.IOException
import java.io.StringReader
import java.util.HashSet

class ConfigUtil() {

    /**
     * Cache for the servers getter; once it holds a list, configJson, serversJsonA and
     * serversJsonB are no longer read.
     */
    @JvmField
    var cachedServers: ArrayList<Server>? = null
    /**
     * Cache for the networks getter, built from configJson, networksJsonA and networksJsonB.
     */
    @JvmField
    var cachedNetworks: ArrayList<Network>? = null
    /**
     * Cache for networkList, which reads only networksArrayJson.
     */
    @JvmField
    var cachedNetworkList: ArrayList<Network>? = null

    /**
     * Cache for blockedAppsList; a non-null value here is returned without reparsing configJson.
     */
    @JvmField
    var blockedApps: ArrayList<App>? = null
    /**
     * Cache for allowedGamesList.
     */
    @JvmField
    var allowedGames: ArrayList<App>? = null

    /**
     * Root config object: its "servers", "networks", "blockedApps" and "allowedGames" arrays feed
     * the getters, and its "ovpnConf" string is the fallback OpenVPN body in startOpenVpnProfile.
     */
    @JvmField
    var configJson: String? = null

    /**
     * Object with a "servers" array whose entries are sorted by name and appended after the
     * configJson servers, before those from serversJsonB.
     */
    @JvmField
    var serversJsonA: String? = null
    /**
     * Object with a "networks" array, merged by the networks getter in the same way as
     * serversJsonA.
     */
    @JvmField
    var networksJsonA: String? = null
    /**
     * A bare JSON array rather than an object; networkList is the only reader.
     */
    @JvmField
    var networksArrayJson: String? = null
    @JvmField
    var serversJsonB: String? = null
    @JvmField
    var networksJsonB: String? = null

    /**
     * Loopback endpoint used as the dnstt listen address, as the bundle "server" for DNSTT and as
     * the OpenVPN remote or proxy for SSL, DNSTT and payload-proxy methods.
     */
    @JvmField
    val localHost: String = "127.0.0.1"
    /**
     * Paired with localHost in the dnstt command, the DNSTT serverPort and the OpenVPN profile.
     */
    @JvmField
    val localPort: Int = 11410

    /**
     * A null networksArrayJson yields and caches an empty list. Malformed text prints the trace
     * and returns null from the getter without caching, so the next access parses again.
     */
    val networkList: List<Network>?
        get() {
            val list = cachedNetworkList ?: run {
                val array: JSONArray? = try {
                    networksArrayJson?.let { JSONArray(it) }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return null
                }
                val result: ArrayList<Network> = ArrayList()

                if (array != null) {
                    val gson = Gson()
                    for (i in 0 until array.length()) {
                        // Each element is written back to text through JSONObject so Gson gets
                        // object JSON; an element that is not an object makes JSONObject throw,
                        // and the try above does not cover that.
                        val json = JSONObject(array[i].toString()).toString()
                        val networkObj = gson.fromJson(json, Network::class.java)
                        result += networkObj
                    }
                }

                cachedNetworkList = result
                result
            }
            return list
        }

    val servers: List<Server>?
        get() {
            // Result order is the configJson servers in file order, then the A servers sorted by
            // name, then the B servers sorted by name. Example: config [X], A [c, a], B [b] gives
            // [X, a, c, b].
            fun initServers(): ArrayList<Server>? {
                val array: JSONArray? = configJson?.let {
                    // This return leaves initServers, so malformed configJson gives null for the
                    // whole list even when A or B parse. A malformed A or B only yields a null
                    // array and is skipped.
                    try { JSONObject(it).getJSONArray("servers") } catch (e: JSONException) { e.printStackTrace(); return null }
                }

                val result = ArrayList<Server>()
                if (array != null) {
                    val gson = Gson()
                    for (i in 0 until array.length()) {
                        val json = JSONObject(array[i].toString()).toString()
                        result += gson.fromJson(json, Server::class.java)
                    }
                }

                val arrayA: JSONArray? = serversJsonA?.let {
                    try { JSONObject(it).getJSONArray("servers") } catch (e: JSONException) { e.printStackTrace(); null }
                }
                val arrayB: JSONArray? = serversJsonB?.let {
                    try { JSONObject(it).getJSONArray("servers") } catch (e: JSONException) { e.printStackTrace(); null }
                }

                val listA = ArrayList<Server>()
                if (arrayA != null) {
                    val gson = Gson()
                    for (i in 0 until arrayA.length()) {
                        val json = JSONObject(arrayA[i].toString()).toString()
                        listA += gson.fromJson(json, Server::class.java)
                    }
                    // sortBy uses the natural order of name; the size check only skips sorting a
                    // single entry.
                    if (listA.size > 1) listA.sortBy { it.name }
                }

                val listB = ArrayList<Server>()
                if (arrayB != null) {
                    val gson = Gson()
                    for (i in 0 until arrayB.length()) {
                        val json = JSONObject(arrayB[i].toString()).toString()
                        listB += gson.fromJson(json, Server::class.java)
                    }
                    if (listB.size > 1) listB.sortBy { it.name }
                }

                if (listA.isNotEmpty()) result.addAll(listA)
                if (listB.isNotEmpty()) result.addAll(listB)
                return result
            }

            // A null from initServers is stored as well, which leaves the cache null and makes the
            // next access parse again; an empty list is cached.
            return cachedServers ?: initServers().also { cachedServers = it }
        }

    val networks: List<Network>?
        get() {
            // Same merge as servers: configJson networks first, then the name-sorted networks from
            // A, then those from B. Malformed configJson returns null, while a malformed A or B is
            // skipped.
            fun initNetworks(): ArrayList<Network>? {
                val networksArray: JSONArray? = configJson?.let {
                    try { JSONObject(it).getJSONArray("networks") } catch (e: JSONException) { e.printStackTrace(); return null }
                }

                val result = ArrayList<Network>()
                if (networksArray != null) {
                    val gson = Gson()
                    for (i in 0 until networksArray.length()) {
                        val json = JSONObject(networksArray[i].toString()).toString()
                        result += gson.fromJson(json, Network::class.java)
                    }
                }

                val arrayA: JSONArray? = networksJsonA?.let {
                    try { JSONObject(it).getJSONArray("networks") } catch (e: JSONException) { e.printStackTrace(); null }
                }
                val arrayB: JSONArray? = networksJsonB?.let {
                    try { JSONObject(it).getJSONArray("networks") } catch (e: JSONException) { e.printStackTrace(); null }
                }

                val listA = ArrayList<Network>()
                if (arrayA != null) {
                    val gson = Gson()
                    for (i in 0 until arrayA.length()) {
                        val json = JSONObject(arrayA[i].toString()).toString()
                        listA += gson.fromJson(json, Network::class.java)
                    }
                    if (listA.isNotEmpty() && listA.size > 1) listA.sortBy { it.name }
                }

                val listB = ArrayList<Network>()
                if (arrayB != null) {
                    val gson = Gson()
                    for (i in 0 until arrayB.length()) {
                        val json = JSONObject(arrayB[i].toString()).toString()
                        listB += gson.fromJson(json, Network::class.java)
                    }
                    if (listB.isNotEmpty() && listB.size > 1) listB.sortBy { it.name }
                }

                if (listA.isNotEmpty()) result.addAll(listA)
                if (listB.isNotEmpty()) result.addAll(listB)
                return result
            }

            // As with servers, only a non-null result stops later reparsing.
            return cachedNetworks ?: initNetworks().also { cachedNetworks = it }
        }

    val blockedAppsList: List<App>?
        get() {
            // A null configJson gives the single built-in uTorrent entry. A configJson without a
            // "blockedApps" array throws JSONException inside the try, so the getter returns null
            // and caches nothing.
            val list = blockedApps ?: run {
                val array: JSONArray? = try {
                    configJson?.let { JSONObject(it).getJSONArray("blockedApps") }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Returns from the getter itself, not just from run.
                    return null
                }
                val result: ArrayList<App> = ArrayList<App>().also { dest ->
                    if (array != null) {
                        val gson = Gson()
                        for (i in 0 until array.length()) {
                            val json = JSONObject(array[i].toString()).toString()
                            val appObj = gson.fromJson(json, App::class.java)
                            dest.add(appObj)
                        }
                    } else {
                        dest.add(App("uTorrent", "com.utorrent.client"))
                    }
                }

                blockedApps = result
                result
            }
            return list
        }

    val allowedGamesList: List<App>?
        get() {
            // A null configJson gives an empty list, which is cached. A missing or malformed
            // "allowedGames" array gives null, which is not cached.
            fun initAllowedGames(): ArrayList<App>? {
                val array: JSONArray? = configJson?.let {
                    try { JSONObject(it).getJSONArray("allowedGames") } catch (e: JSONException) { e.printStackTrace(); return null }
                }

                val result = ArrayList<App>()

                if (array != null) {
                    val gson = Gson()
                    for (i in 0 until array.length()) {
                        val json = JSONObject(array[i].toString()).toString()
                        val appObj = gson.fromJson(json, App::class.java)
                        result += appObj
                    }
                }

                return result
            }

            return allowedGames ?: initAllowedGames().also { allowedGames = it }
        }

    /**
     * Rebuilds a network with payload, SNI, request host and proxy host passed through
     * EncryptionUtil. The key comes from AppUtil.getCheckValue applied to the method with every
     * character except letters, digits and '+' removed. For example, "WS (SSL)" becomes "WSSSL".
     */
    fun transformNetwork(context: Context, network: Network, isEncrypt: Boolean): Network {
        val cleaned = Regex("[^a-zA-Z0-9+]").replace(network.method, "")
        val checkValue = AppUtil.getCheckValue(context, cleaned)

        val encodedPayload = network.payload.orEmpty()
        val payload = when {
            // The "==" suffix is tested first, so such a value is decoded whatever isEncrypt is.
            // Otherwise, isEncrypt encodes non-empty text, and with isEncrypt false the value
            // passes through unchanged. The three blocks below follow the same rule.
            encodedPayload.endsWith("==") -> EncryptionUtil.decodeString(checkValue, encodedPayload)
            isEncrypt -> if (encodedPayload.isNotEmpty()) EncryptionUtil.encodeString(checkValue, encodedPayload) else ""
            else -> encodedPayload
        }

        val encodedSni = network.sni.orEmpty()
        val sni = when {
            encodedSni.endsWith("==") -> EncryptionUtil.decodeString(checkValue, encodedSni)
            isEncrypt -> if (encodedSni.isNotEmpty()) EncryptionUtil.encodeString(checkValue, encodedSni) else ""
            else -> encodedSni
        }

        val encodedRequestHost = network.requestHost.orEmpty()
        val requestHost = when {
            encodedRequestHost.endsWith("==") -> EncryptionUtil.decodeString(checkValue, encodedRequestHost)
            isEncrypt -> if (encodedRequestHost.isNotEmpty()) EncryptionUtil.encodeString(checkValue, encodedRequestHost) else ""
            else -> encodedRequestHost
        }

        val encodedProxyHost = network.proxy?.host.orEmpty()
        val proxyHost = when {
            encodedProxyHost.endsWith("==") -> EncryptionUtil.decodeString(checkValue, encodedProxyHost)
            isEncrypt -> if (encodedProxyHost.isNotEmpty()) EncryptionUtil.encodeString(checkValue, encodedProxyHost) else ""
            else -> encodedProxyHost
        }

        // The proxy is kept only when its converted host is non-empty; its port is copied as
        // stored.
        val newProxy = if (proxyHost.isEmpty()) null else Network.Proxy(proxyHost, (network.proxy?.port ?: 0))

        // Empty converted strings become null in the new Network, while method, name, info, icon
        // and proto are copied unchanged.
        return Network(
            network.method,
            network.name,
            network.info,
            network.icon,
            payload.ifEmpty { null },
            sni.ifEmpty { null },
            requestHost.ifEmpty { null },
            newProxy,
            network.proto
        )
    }

    /**
     * Rebuilds a server with account, hysteria, v2ray and ovpnConf converted; host, ports and
     * dnstt are copied as they are.
     */
    fun transformServer(context: Context, server: Server, isEncrypt: Boolean): Server {
        // The key source is the host for servers with openvpn or ssh sections, and the name
        // stripped to letters, digits and '+' for hysteria or v2ray. That test comes first, so a
        // server with both ssh and v2ray keys on its host. Any other server uses an empty source.
        val source = when {
            server.openvpn != null || server.ssh != null -> server.host.orEmpty()
            server.hysteria != null || server.v2ray != null -> Regex("[^a-zA-Z0-9+]").replace(server.name, "")
            else -> ""
        }

        val checkValue = AppUtil.getCheckValue(context, source)

        val usernameDecoded = server.account?.username.orEmpty()
        val username = when {
            usernameDecoded.endsWith("==") -> EncryptionUtil.decodeString(checkValue, usernameDecoded)
            isEncrypt -> if (usernameDecoded.isNotEmpty()) EncryptionUtil.encodeString(checkValue, usernameDecoded) else ""
            else -> usernameDecoded
        }

        val passwordDecoded = server.account?.password.orEmpty()
        val password = when {
            passwordDecoded.endsWith("==") -> EncryptionUtil.decodeString(checkValue, passwordDecoded)
            isEncrypt -> if (passwordDecoded.isNotEmpty()) EncryptionUtil.encodeString(checkValue, passwordDecoded) else ""
            else -> passwordDecoded
        }

        val hysteriaDecoded = server.hysteria?.conf.orEmpty()
        val hysteriaConf = when {
            hysteriaDecoded.endsWith("==") -> EncryptionUtil.decodeString(checkValue, hysteriaDecoded)
            isEncrypt -> if (hysteriaDecoded.isNotEmpty()) EncryptionUtil.encodeString(checkValue, hysteriaDecoded) else ""
            else -> hysteriaDecoded
        }

        val v2rayDecoded = server.v2ray?.conf.orEmpty()
        val v2rayConf = when {
            // Unlike the other fields, v2ray conf has no suffix test: any non-empty value is
            // encoded when isEncrypt is true and decoded otherwise.
            v2rayDecoded.isNotEmpty() -> if (isEncrypt) EncryptionUtil.encodeString(checkValue, v2rayDecoded) else EncryptionUtil.decodeString(checkValue, v2rayDecoded)
            else -> ""
        }

        val ovpnConfStr = server.ovpnConf.orEmpty()
        // ovpnConf is plain Base64 without the check value; an empty value becomes null. Android's
        // Base64.DEFAULT wraps encoded output with line breaks, and decode throws
        // IllegalArgumentException on invalid input.
        val ovpnConfValue: String? = when {
            ovpnConfStr.isEmpty() -> null
            ovpnConfStr.isNotEmpty() -> {
                if (isEncrypt) {
                    val enc = Base64.encode(ovpnConfStr.toByteArray(), Base64.DEFAULT)
                    String(enc)
                } else {
                    val dec = Base64.decode(ovpnConfStr, Base64.DEFAULT)
                    String(dec)
                }
            }
            else -> ""
        }

        // Presence is decided by the stored values, content by the transformed ones
        val newHysteria = if (hysteriaDecoded.isEmpty()) null else Server.Hysteria(hysteriaConf)
        val newV2Ray = if (v2rayDecoded.isEmpty()) null else Server.V2ray(v2rayConf)
        // The account is kept only when the stored username is non-empty, so a password without a
        // username is dropped.
        val newAccount = if (usernameDecoded.isEmpty()) null else Server.Account(username, password)

        return Server(
            server.flag,
            server.name,
            server.info,
            server.host,
            server.wsHost,
            server.openvpn,
            server.ssh,
            server.dnstt,
            newHysteria,
            newV2Ray,
            newAccount,
            ovpnConfValue
        )
    }

    /**
     * Types 1 and 4 give 80. Types 2 and 3 give the first non-null, non-zero port in the listed
     * order, or 80. Example: OpenVPN tcp null, udp 0, proxy 8080 gives 8080. Type 5 returns the
     * port from the v2ray conf parsed as ConnectionConf, or 443 when there is no v2ray section.
     * Type 0 and types above 5 throw.
     */
    fun getDefaultPort(server: Server, type: Int): Int {
        if (type == 0) throw NullPointerException()

        return when (type) {
            1 -> 80
            2 -> {
                val ovpn = server.openvpn ?: return 80
                listOf(
                    ovpn.tcp,
                    ovpn.udp,
                    ovpn.proxy,
                    ovpn.ssl,
                    ovpn.ws,
                    ovpn.wss
                ).firstNotNullOfOrNull { it?.takeIf { p -> p != 0 } } ?: 80
            }
            3 -> {
                val ssh = server.ssh ?: return 80
                listOf(
                    ssh.ssh,
                    ssh.dropbear,
                    ssh.proxy,
                    ssh.ssl,
                    ssh.ws,
                    ssh.wss
                ).firstNotNullOfOrNull { it?.takeIf { p -> p != 0 } } ?: 80
            }
            4 -> 80
            5 -> {
                val v2ray = server.v2ray ?: return 443
                val json = Gson().fromJson(v2ray.conf, ConnectionConf::class.java)
                json.port
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Maps a method to a tunnel type by its 1-based position in R.array.method_all, using exact
     * string equality. Example: a method at index 3 has position 4 and gives 2. An absent method
     * gives position 0 and so -1, as does any position past 10.
     */
    fun getMethodTunnelType(method: String, resources: Resources): Int {
        val methods = resources.getStringArray(R.array.method_all)
        return when (methods.indexOf(method) + 1) {
            1, 2, 3, 6 -> 1
            4, 5 -> 2
            7 -> 3
            8 -> 4
            9 -> 5
            10 -> 6
            else -> -1
        }
    }

    /**
     * Builds the connection Bundle for servers[selectedServer] and a network at selectedNetwork.
     * Most rejections show a dialog and return null, but a null server list, a missing network
     * list and hysteria problems return null silently. Only IOException is caught, so JSON, index
     * and other runtime errors reach the caller. serverType chooses which server section, ports
     * and extra keys are used.
     */
    fun buildConnectBundle(
        context: Context,
        selectedServer: Int,
        selectedNetwork: Int,
        networkMethod: String,
        riseUp: Boolean,
        sharedPrefs: MMKV,
        mSettings: ProfileSettings,
        serverName: String,
        serverType: Int,
        user: String,
        pass: String
    ): Bundle? {
        val serverList = servers ?: return null
        val serverTemp = serverList[selectedServer] ?: return null

        try {
            // The stored entry is decoded here, so later steps see plain credentials and configs.
            val server = transformServer(context, serverTemp, false)

            val titleMain = server.name

            val host = server.host.orEmpty()

            var serverHost: String? = server.host
            // A non-IPv4 host is resolved through NetworkUtil.fetchContent, and a null or empty
            // answer stops with the host error. An IPv4 host is used as stored.
            if (!CoreAppUtil.isIpv4Address(host)) {
                val hostTemp = NetworkUtil.fetchContent(host)
                if (hostTemp.isNullOrEmpty()) {
                    MessageDialogUtil.showMessage(context, false, context.getString(R.string.error_host_not_resolved), 0, 4, 4)
                    return null
                }
                serverHost = hostTemp
            }

            // Without a dnstt section, ns, pubKey and dns default to empty strings and nsProtocol
            // to 0.
            val nameServer: String = server.dnstt?.ns.orEmpty()
            val pubKeyServer: String = server.dnstt?.pubKey.orEmpty()
            var dnsServer: String = server.dnstt?.dns.orEmpty()
            var nsProtocol: Int = server.dnstt?.nsRes ?: 0

            val badVpnPort: Int = server.ssh?.badVpn ?: 7300
            val dnsttLocalHost: String = this.localHost

            // Local udpgw address, only set for a non-default badvpn port
            mSettings.setUdpgwAddress(if (badVpnPort == 7300) null else "%s:%s".format(dnsttLocalHost, badVpnPort))

            // With riseUp the network comes from networkList, otherwise from networks; an index
            // outside the list throws.
            val networkTemp = if (riseUp) {
                this.networkList?.get(selectedNetwork) ?: return null
            } else {
                this.networks?.get(selectedNetwork) ?: return null
            }
            val modNetwork = transformNetwork(context, networkTemp, false)
            var connectionMethod: String = modNetwork.method

            val titleService = modNetwork.name
            // These start from the decoded network and may be replaced by the preference overrides
            // below.
            var connectionPayload: String = modNetwork.payload.orEmpty()
            var connectionSNI: String = modNetwork.sni.orEmpty()
            var connectionHostname: String? = modNetwork.requestHost
            var connectionProxyHost: String = modNetwork.proxy?.host.orEmpty()
            var connectionProxyPort: Int = modNetwork.proxy?.port ?: 0

            if (riseUp) {
                // Entry 0 of the riseUp list is user-defined: method, payload, proxy, SNI, request
                // host and DNS all come from preferences. The proxy must be "host:port"; any other
                // proxy shows the proxy error and gives no bundle.
                if (selectedNetwork == 0) {
                    connectionMethod = sharedPrefs.g("method", getConnectMethod(1)).orEmpty()
                    connectionPayload = sharedPrefs.g("payload", "").orEmpty()
                    val proxy = sharedPrefs.g("proxy", "").orEmpty()
                    if (proxy.isNotEmpty()) {
                        // Only the first two ':' fields are read, so "h:80:x" still gives host "h"
                        // and port 80.
                        val proxySplit = proxy.split(":").toTypedArray()
                        connectionProxyHost = proxySplit[0]
                        connectionProxyPort = proxySplit.getOrNull(1)?.toIntOrNull() ?: return proxyError(context)
                    }
                    connectionSNI = sharedPrefs.g("sni", "").orEmpty()
                    // Read with decodeString, so an absent key leaves connectionHostname null
                    // rather than empty.
                    connectionHostname = sharedPrefs.decodeString("requestHost")
                    dnsServer = sharedPrefs.g("dnstt", "").orEmpty()
                } else {
                    // For other riseUp entries, each override applies when the networkMethod
                    // parameter, not the network's own method, contains the marker. A missing
                    // payload or SNI preference replaces the value with "".
                    if (networkMethod.contains(getConnectMethod(4))) {
                        connectionPayload = sharedPrefs.g("customPayload", "").orEmpty()
                    }
                    if (networkMethod.contains("SSL")) {
                        connectionSNI = sharedPrefs.g("customSNI", "").orEmpty()
                    }
                    if (networkMethod.contains(getConnectMethod(3))) {
                        // An empty customProxy keeps the network's own proxy, unlike payload and
                        // SNI.
                        val proxy = sharedPrefs.g("customProxy", "")
                        if (!proxy.isNullOrEmpty()) {
                            val proxySplit = proxy.split(":").toTypedArray()
                            connectionProxyHost = proxySplit[0]
                            connectionProxyPort = proxySplit.getOrNull(1)?.toIntOrNull() ?: return proxyError(context)
                        }
                    }
                    if (networkMethod.contains("DNSTT")) {
                        dnsServer = sharedPrefs.g("customDnsttDns", "").orEmpty()
                        // Forcing 0 selects the "-udp" form of the dnstt command below.
                        nsProtocol = 0
                    }
                }
            }

            // Every flag is taken from connectionMethod after the overrides. isDnstt needs an
            // exact match, while the others are substring or prefix tests.
            val isLocalHost = (riseUp && selectedNetwork == 0)
            val isDefaultMethod = connectionMethod.contains(getConnectMethod(1))
            val isUdp = connectionMethod.contains("UDP")
            val isProxy = connectionMethod.contains(getConnectMethod(3))
            val isSsl = connectionMethod.contains("SSL")
            val isWebSocket = connectionMethod.startsWith("WS")
            val isPayload = connectionMethod.contains(getConnectMethod(4))
            // Dropbear is chosen only when both the default and payload markers are present and
            // the method does not start with "WS".
            val usesDropbear = !isWebSocket && isDefaultMethod && isPayload
            val isDnstt = connectionMethod == "DNSTT"

            val tunnelType = getMethodTunnelType(connectionMethod, context.resources)
            if (tunnelType == -1) {
                MessageDialogUtil.showMessage(context, false, context.getString(R.string.error_unknown_method), 0, 4, 4)
                return null
            }

            // A serverType of 1 always counts as invalid. For 2 and 3, the method is invalid when
            // it needs a port that is null or 0. A proxy method also passes when an override proxy
            // port is set. A server with no openvpn or ssh section passes this check. For 4 and 5,
            // the matching section must exist, and other types pass.
            val isInvalidTunnelType: Boolean = when (serverType) {
                1 -> true
                2 -> {
                    val openvpn = server.openvpn
                    if (openvpn != null) {
                        val ovpnTcpPort = openvpn.tcp ?: 0
                        val ovpnUdpPort = openvpn.udp ?: 0
                        val ovpnPrPort = openvpn.proxy ?: 0
                        val ovpnSlPort = openvpn.ssl ?: 0
                        val ovpnWsPort = openvpn.ws ?: 0
                        val ovpnWssPort = openvpn.wss ?: 0

                        (isDefaultMethod && ovpnTcpPort == 0) ||
                            (isDefaultMethod && isUdp && ovpnUdpPort == 0) ||
                            (isProxy && ovpnPrPort == 0 && connectionProxyPort == 0) ||
                            (!isWebSocket && isSsl && ovpnSlPort == 0) ||
                            (isWebSocket && !isSsl && ovpnWsPort == 0) ||
                            (isWebSocket && isSsl && ovpnWssPort == 0) ||
                            (isWebSocket && isSsl && isProxy && connectionProxyHost.isEmpty()) ||
                            (isDnstt && nameServer.isEmpty())
                    } else false
                }
                3 -> {
                    val ssh = server.ssh
                    if (ssh != null) {
                        val sshPort = ssh.ssh ?: 0
                        val dbPort = ssh.dropbear ?: 0
                        val proxyPort = ssh.proxy ?: 0
                        val slPort = ssh.ssl ?: 0
                        val wsPort = ssh.ws ?: 0
                        val wssPort = ssh.wss ?: 0

                        (!isWebSocket && isDefaultMethod && sshPort == 0) ||
                            (usesDropbear && dbPort == 0) ||
                            (!isWebSocket && isSsl && slPort == 0) ||
                            (isProxy && proxyPort == 0 && connectionProxyPort == 0) ||
                            (isWebSocket && !isSsl && wsPort == 0) ||
                            (isWebSocket && isSsl && wssPort == 0) ||
                            (isWebSocket && isSsl && isProxy && connectionProxyHost.isEmpty()) ||
                            (isDnstt && nameServer.isEmpty())
                    } else false
                }
                4 -> {
                    server.hysteria == null
                }
                5 -> {
                    server.v2ray == null
                }
                else -> false
            }

            if (isInvalidTunnelType) {
                // The message is formatted with the serverName parameter, not the server's own
                // name.
                val errorMessage = context.getString(R.string.error_server_lacks_method).format(serverName)
                MessageDialogUtil.showMessage(context, false, errorMessage, 0, 4, 4)
                return null
            }

            // Only a WS payload method fills the payload placeholders. Example: wsHost "h" with
            // wss 443 and SSL turns "[host_port]" into "h:443" and "[host]" into "h". A null port,
            // or a serverType other than 2 or 3, shows the websocket error.
            if (isWebSocket && isPayload) {
                val ovpnWsHost = server.wsHost.orEmpty()
                val ovpnWsPort: Int? = when (serverType) {
                    2 -> {
                        if (isSsl) server.openvpn?.wss else server.openvpn?.ws
                    }
                    3 -> {
                        if (isSsl) server.ssh?.wss else server.ssh?.ws
                    }
                    else -> null
                }

                if (ovpnWsHost.isEmpty() || ovpnWsPort == null) {
                    MessageDialogUtil.showMessage(context, false, context.getString(R.string.error_websocket_missing), 0, 4, 4)
                    return null
                }

                connectionPayload = connectionPayload
                    .replace("[host_port]", "$ovpnWsHost:$ovpnWsPort")
                    .replace("[host]", ovpnWsHost)
                    .replace("[sni]", connectionSNI)
            }

            // A case-insensitive "gaming" in info switches the app list from blocked apps to
            // allowed games.
            val isGame = server.info.contains("gaming", true)

            val blockedApps = ArrayList<String>()
            this.blockedAppsList?.forEach { blockedApps.add(it.id) }
            // For DNSTT the app's own package is added to the blocked list.
            if (isDnstt) {
                blockedApps.add(context.packageName)
            }

            val allowedGames = ArrayList<String>()
            this.allowedGamesList?.forEach { allowedGames.add(it.id) }

            val isProService = sharedPrefs.a("isProService")
            // isProService uses the caller's user and pass instead of the server account.
            val serverUsername = if (isProService) user else server.account?.username.orEmpty()
            var serverPassword = if (isProService) pass else server.account?.password.orEmpty()
            // A stored password equal to "@:@" is replaced by AppUtil.getTimestampToken; this is
            // skipped for pro service.
            if (!isProService && serverPassword == "@:@") {
                serverPassword = AppUtil.getTimestampToken(context)
            }

            val result = Bundle()
            result.putString("titleMain", titleMain)
            result.putString("titleService", titleService)
            result.putString("connectMethod", connectionMethod)
            // Only SSH bundles carry credentials; OpenVPN gets them through the profile built
            // below.
            if (serverType == 3) {
                result.putString("username", serverUsername)
                result.putString("password", serverPassword)
            }
            result.putInt("tunnelType", tunnelType)
            // DNSTT connects to the local dnstt listener instead of the resolved host.
            result.putString("server", if (isDnstt) dnsttLocalHost else serverHost)
            // Order matters: websocket comes first, then UDP for type 2 or dropbear for type 3,
            // then SSL, then DNSTT, then the plain port. Example: a type 2 method with "UDP" and
            // "SSL" but no "WS" uses the udp port. Type 1 returned earlier, and types above 5
            // throw here.
            result.putInt("serverPort", when (serverType) {
                    1 -> 0
                    2 -> {
                        when {
                            isWebSocket -> if (isSsl) server.openvpn?.wss ?: 0 else server.openvpn?.ws ?: 0
                            isUdp -> server.openvpn?.udp ?: 0
                            isSsl -> server.openvpn?.ssl ?: 0
                            isDnstt -> localPort
                            else -> server.openvpn?.tcp ?: 0
                        }
                    }
                    3 -> {
                        when {
                            isWebSocket -> if (isSsl) server.ssh?.wss ?: 0 else server.ssh?.ws ?: 0
                            usesDropbear -> server.ssh?.dropbear ?: 0
                            isSsl -> server.ssh?.ssl ?: 0
                            isDnstt -> localPort
                            else -> server.ssh?.ssh ?: 0
                        }
                    }
                    4 -> 80
                    5 -> 443
                    else -> throw NoWhenBranchMatchedException()
                }
            )
            if (isProxy) {
                // With no override host, the resolved server host is used together with the
                // server's own proxy port.
                result.putString("proxy", connectionProxyHost.ifEmpty { serverHost })
                result.putInt("proxyPort", if (connectionProxyHost.isEmpty())
                    when (serverType) {
                        2 -> server.openvpn?.proxy ?: 0
                        3 -> server.ssh?.proxy ?: 0
                        else -> 0
                    }
                else connectionProxyPort)
                result.putBoolean("customUseDefaultProxy", !riseUp)
            }
            if (isPayload) {
                result.putString("payload", connectionPayload)
            }
            if (isSsl) {
                result.putString("sni", connectionSNI)
            }

            // True unless riseUp is set with a network index other than 0.
            result.putBoolean("isProtected", (!riseUp || isLocalHost))
            // Game servers send allowed games with allowDisallowedApps false; all others send
            // blocked apps with true.
            result.putStringArray("disallowedApps", if (isGame) allowedGames.toTypedArray() else blockedApps.toTypedArray())
            result.putBoolean("allowDisallowedApps", !isGame)

            if (isDnstt) {
                // nsProtocol 0 gives "-udp dns:53", 1 a fixed DNS-over-HTTPS URL that ignores
                // dnsServer, and any other value "-dot dns:853". Example: dns "d", pubKey "k", ns
                // "n" gives "-udp d:53 -pubkey k n localHost:localPort".
                val dnsttParameter = when (nsProtocol) {
                    0 -> "-udp $dnsServer:53"
                    1 -> "-doh https://cloudflare-dns.com/dns-query"
                    else -> "-dot $dnsServer:853"
                }
                val dnsttCommand = "$dnsttParameter -pubkey $pubKeyServer $nameServer $dnsttLocalHost:$localPort"
                result.putString("dnsttDns", dnsServer)
                result.putString("cmd", dnsttCommand)
            }

            if (serverType == 2) {
                // The OpenVPN profile is started before the bundle is returned. Failure shows the
                // config error and returns null.
                // The profile takes the method and proxy of the bundle, overrides included.
                val profileNetwork = modNetwork.copy(method = connectionMethod,
                    proxy = if (connectionProxyHost.isEmpty()) null else Network.Proxy(connectionProxyHost, connectionProxyPort))
                // The account uses the same credentials chosen for the bundle, including the pro
                // and token replacements.
                if (!startOpenVpnProfile(context, server, profileNetwork, Server.Account(serverUsername, serverPassword))) {
                    MessageDialogUtil.showMessage(context, false, context.getString(de.blinkt.openvpn.R.string.config_error_found), 0, 4, 4)
                    return null
                }
                result.putBoolean("inInject", isPayload)
            }

            if (serverType == 4) {
                // The address is the "server" value before its first ':'. A non-IPv4 name is
                // resolved, and every occurrence of it in the conf text is replaced. A failed
                // lookup returns null without a dialog. A conf that is not a JSON object throws
                // JSONException, which is not caught here.
                val hysteria = server.hysteria ?: return null
                var hysteriaConf = hysteria.conf ?: return null
                var address = JSONObject(hysteriaConf).getString("server").split(":")[0]
                if (!CoreAppUtil.isIpv4Address(address)) {
                    val hostTemp = NetworkUtil.fetchContent(address)
                    if (hostTemp.isNullOrEmpty()) {
                        return null
                    }
                    hysteriaConf = hysteriaConf.replace(address, hostTemp)
                    address = hostTemp
                }
                result.putString("server", address)
                result.putString("hysteriaConf", hysteriaConf)
            }
            // For v2ray, requestHost and sni are added only when set, and isAuth is always false.
            if (serverType == 5) {
                val v2ray = server.v2ray ?: return null
                val v2rayConf = v2ray.conf ?: return null
                result.putString("v2rayConfig", v2rayConf)
                if (connectionHostname != null) {
                    result.putString("requestHost", connectionHostname)
                }
                if (connectionSNI.isNotEmpty()) {
                    result.putString("sni", connectionSNI)
                }
                result.putBoolean("isAuth", false)
            }

            CoreAppUtil.checkItemAndTag("method: $connectionMethod", "conf")
            CoreAppUtil.checkItemAndTag("data: $result", "conf")

            return result
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns null so override code can write "return proxyError(context)" and leave
     * buildConnectBundle in one expression.
     */
    private fun proxyError(context: Context): Bundle? {
        MessageDialogUtil.showMessage(context, false, context.getString(R.string.error_tweak_proxy), 0, 4, 4)
        return null
    }

    /**
     * Builds OpenVPN config text from a fixed header, remote and port lines, extra directives and
     * the server's ovpnConf, then parses, checks and registers it through ProfileManager. A
     * ProfileStarter is posted to the main looper 3000 ms later, so true means only that the
     * profile was registered. It returns false when the port is 0, the parse check fails or the
     * host cannot be resolved.
     */
    fun startOpenVpnProfile(context: Context, server: Server, network: Network, account: Server.Account): Boolean {
        var ovpnConf: String? = server.ovpnConf
        // Without a server conf, the Base64 "ovpnConf" of configJson is used. A null configJson or
        // a missing key leaves an empty body.
        if (ovpnConf == null) {
            ovpnConf = try {
                this.configJson?.let {
                    JSONObject(it).getString("ovpnConf").let { enc ->
                        String(Base64.decode(enc, Base64.DEFAULT))
                    }
                } ?: ""
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }
        }

        var remoteIp: String? = server.host
        val remoteModHeader = "client\ndev tun\nproto tcp\npersist-key\n"
        var remoteHeader = remoteModHeader
        var remotePort = server.openvpn?.tcp ?: 0
        // A method containing "UDP" switches both the proto line and the port to UDP.
        if (network.method.contains("UDP")) {
            remoteHeader = remoteHeader.replace("proto tcp", "proto udp")
            remotePort = server.openvpn?.udp ?: 0
        }
        var profileConf: String? = null
        // A missing or zero tcp/udp port leaves profileConf null, and the method returns false.
        if (remotePort != 0) {
            val additionalArguments = StringBuilder()
            // Markers here are the literal strings "Proxy" and "Payload", not getConnectMethod
            // values. Without a network proxy, the server host and its openvpn proxy port are
            // used.
            if (network.method.contains("Proxy")) {
                var proxyHost = network.proxy?.host ?: server.host
                var proxyPort = network.proxy?.port ?: (server.openvpn?.proxy ?: 0)
                // Payload methods go through the local proxy
                if (network.method.contains("Payload")) {
                    proxyPort = localPort
                    proxyHost = localHost
                }
                additionalArguments.append("http-proxy $proxyHost $proxyPort\n")
            }
            // Only exact "SSL" or "DNSTT" methods send OpenVPN to localHost:localPort.
            if (network.method == "SSL" || network.method == "DNSTT") {
                remotePort = localPort
                remoteIp = localHost
            }
            // auth-user-pass is added unless info ends with "VPN Gate".
            if (!server.info.endsWith("VPN Gate")) {
                additionalArguments.append("auth-user-pass\n")
            }
            // compat-mode is added when the conf uses a "-CBC" cipher or "cipher none", or has no
            // cipher line at all.
            if (ovpnConf.contains("-CBC") ||
                ovpnConf.contains("cipher none") ||
                !ovpnConf.contains("cipher ")) {
                additionalArguments.append("compat-mode 2.4.0\n")
            }
            // Example: UDP method, host h, udp port 1194 gives "client\ndev tun\nproto
            // udp\npersist-key\nremote h\nport 1194\nauth-user-pass\n" followed by the conf.
            profileConf = remoteHeader + "remote " + remoteIp + "\nport " + remotePort + "\n" + additionalArguments + ovpnConf
        }

        if (profileConf == null) {
            return false
        }

        CoreAppUtil.checkItemAndTag(profileConf, "")

        val parser = ConfigParser()
        parser.i(StringReader(profileConf))
        val config = parser.c()

        // Any result other than no_error_found from a(context) gives false before anything is
        // registered.
        if (config.a(context) != de.blinkt.openvpn.R.string.no_error_found) {
            return false
        }

        config.d = server.name
        config.z = account.username
        config.y = account.password
        config.K = "key"

        // The server address is stored as a single-host "/32" string. A non-IPv4 host is resolved
        // first, and a failed lookup gives false.
        val modServer = server.host.orEmpty()
        if (CoreAppUtil.isIpv4Address(modServer)) {
            config.T = server.host + "/32"
        } else {
            val resolvedIp = NetworkUtil.fetchContent(server.host.orEmpty()) ?: ""
            if (resolvedIp.isEmpty()) {
                return false
            }
            config.T = resolvedIp + "/32"
        }

        // Non-torrent servers get the blocked app ids with Y true, plus the app itself for DNSTT.
        // A gaming server then overwrites this with allowed games plus the app itself and Y false.
        // The gaming block runs second, so it wins when info has both words.
        if (!server.info.contains("torrent", ignoreCase = true)) {
            val apps = HashSet<String>()
            blockedAppsList?.forEach { apps.add(it.id) }
            if (network.method == "DNSTT") {
                apps.add(context.packageName)
            }
            config.X = apps
            config.Y = true
        }

        if (server.info.contains("gaming", ignoreCase = true)) {
            val apps = HashSet<String>()
            this.allowedGamesList?.forEach { apps.add(it.id) }
            apps.add(context.packageName)
            config.X = apps
            config.Y = false
        }

        config.j0 = true
        ProfileManager.d = config
        ProfileManager.h(context, config)

        val service = ProfileStarter(context, 4)
        Handler(Looper.getMainLooper()).postDelayed(service, 3000L)

        return true
    }

    companion object {
        /**
         * Shared nullable instance; callers must handle it being null.
         */
        @JvmField
        var instance: ConfigUtil? = null

        @JvmStatic
        fun extractHost(conf: String?): String? {
            if (conf.isNullOrEmpty()) return null
            val json = JSONObject(conf)
            return if (json.has("server")) {
                val serverVar = json.getString("server")
                serverVar.split(":").first()
            } else null
        }

        @JvmStatic
        fun extractAddress(conf: String?): String? {
            if (conf.isNullOrEmpty()) return null
            return Gson().fromJson(conf, ConnectionConf::class.java).address
        }
    }
}
