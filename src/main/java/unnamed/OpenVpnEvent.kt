package unnamed

/** An OpenVPN 3 client event (ics-openvpn's ClientAPI_Event) as OpenVPNThreadv3 receives it. */
class OpenVpnEvent(@JvmField val name: String?, @JvmField val info: String?, @JvmField val error: Boolean) {
    override fun toString() = "$name: $info"
}
