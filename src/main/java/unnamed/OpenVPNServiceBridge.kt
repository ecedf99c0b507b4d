package unnamed

import com.welrovio.vpn_status.IOpenVPNServiceInternal
import com.welrovio.vpn_status.VpnStatus
import de.blinkt.openvpn.core.OpenVPNService

/** The OpenVPN service's binder; the Stub runs protect, pause and challenge responses on [service]. */
class OpenVPNServiceBridge(@JvmField val service: OpenVPNService) : IOpenVPNServiceInternal.Stub() {
    override fun isVpnReady(z: Boolean) = VpnStatus.isVpnActive()
}
