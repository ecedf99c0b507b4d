package unnamed

import android.os.Binder

/** What TunnelVpnService gives to clients that bind to it (not as the VPN service). */
class TunnelBinder : Binder()
