/*
 * Models one server entry as text fields plus one nullable settings block per protocol; a null
 * block leaves that protocol without settings, and each Int inside a block may also be null.
 */
package com.welrovio.anjvpn.domain

data class Server(
    val flag: String,
    val name: String,
    val info: String,
    val host: String?,
    val wsHost: String?,
    val openvpn: OpenVPN?,
    val ssh: SSH?,
    val dnstt: DNSTT?,
    val hysteria: Hysteria?,
    val v2ray: V2ray?,
    val account: Account?,
    val ovpnConf: String?
) {
    data class OpenVPN(
        val tcp: Int?,
        val udp: Int?,
        val proxy: Int?,
        val ssl: Int?,
        val ws: Int?,
        val wss: Int?
    )

    data class SSH(
        val ssh: Int?,
        val dropbear: Int?,
        val proxy: Int?,
        val ssl: Int?,
        val ws: Int?,
        val wss: Int?,
        val badVpn: Int?
    )

    /**
     * Only ns may be null here; pubKey, dns and nsRes must always be present.
     */
    data class DNSTT(
        val ns: String?,
        val pubKey: String,
        val dns: String,
        val nsRes: Int
    )

    data class Hysteria(
        val conf: String
    )

    data class V2ray(
        val conf: String
    )

    data class Account(
        val username: String,
        val password: String
    )
}
