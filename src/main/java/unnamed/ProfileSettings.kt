package unnamed

/** Tunnel settings of one connection that are not in its bundle: the local udpgw address (null = default). */
class ProfileSettings {
    @JvmField
    var udpgwAddress: String? = null

    fun setUdpgwAddress(address: String?) {
        udpgwAddress = address
    }
}
