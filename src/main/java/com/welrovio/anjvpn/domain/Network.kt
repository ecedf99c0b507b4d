/*
 * Holds one network entry's settings, where each nullable field may be absent and only name can be
 * reassigned.
 */
package com.welrovio.anjvpn.domain

data class Network(
    val method: String,
    var name: String,
    val info: String,
    val icon: String?,
    val payload: String?,
    val sni: String?,
    val requestHost: String?,
    val proxy: Proxy?,
    val proto: Int
) {
    /**
     * A host and port pair, compared by value.
     */
    data class Proxy(
        val host: String,
        val port: Int,
    )
}
