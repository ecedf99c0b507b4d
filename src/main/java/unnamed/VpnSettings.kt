package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import com.tencent.mmkv.MMKV
import com.welrovio.anjvpn.BuildConfig

/** The shared preferences Settings keeps vibrate, the forwarding flags and the UDP resolver in. */
fun Context.settingsPreferences(): SharedPreferences = getSharedPreferences(BuildConfig.APPLICATION_ID + "_preferences", Context.MODE_PRIVATE)

/** The VPN's DNS servers, joined by commas: with DNS forwarding on, Settings' DNS1 and DNS2, else [default]. */
fun Context.vpnDns(default: String): String = if (!settingsPreferences().getBoolean("dnsForward", false)) default else
    listOf("primaryDns", "secondaryDns").mapNotNull { MMKV.defaultMMKV().decodeString(it) }.filter { it.isNotEmpty() }.joinToString(",").ifEmpty { default }

/**
 * TunnelVpnService's "vpnSettings" extra: the SOCKS5 server (serverHost) and the VPN interface; dnsServer
 * may name several servers, joined by commas.
 */
class VpnSettings(
    @JvmField val serverHost: String?,
    @JvmField val dnsServer: String?,
    @JvmField val tunAddress: String?,
    @JvmField val udpgwAddress: String?,
    @JvmField val allowedApps: Array<String>?,
    @JvmField val disallowedApps: Array<String>?,
    @JvmField val mtu: Int,
    @JvmField val ipv6Enabled: Boolean,
    @JvmField val routes: Array<String>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        listOf(serverHost, dnsServer, tunAddress, udpgwAddress).forEach(out::writeString)
        out.writeStringArray(allowedApps)
        out.writeStringArray(disallowedApps)
        out.writeInt(mtu)
        out.writeInt(if (ipv6Enabled) 1 else 0)
        out.writeStringArray(routes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VpnSettings> {
            override fun createFromParcel(p: Parcel) = VpnSettings(p.readString(), p.readString(), p.readString(), p.readString(),
                p.createStringArray(), p.createStringArray(), p.readInt(), p.readInt() == 1, p.createStringArray())

            override fun newArray(size: Int) = arrayOfNulls<VpnSettings>(size)
        }
    }
}
