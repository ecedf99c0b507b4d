/*
 * Validates one dialog entry and writes it into CustomActivity's server or network list. Exactly
 * one of the two bindings is non-null, set by whichever public constructor was used, and onClick
 * picks the path from that. Every check throws Refused, so the first failing one aborts before the
 * list or its saved file is changed. pos is both the index replaced in edit mode and the one index
 * skipped by the duplicate-name test.
 */
package unnamed

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.domain.Network
import com.welrovio.anjvpn.domain.Server
import com.welrovio.anjvpn.presentation.CustomActivity

/**
 * Save button of CustomActivity's network and server dialogs. The entry is checked first; a
 * refused entry shows its message and keeps the dialog open. An accepted one replaces the entry at
 * pos (edit) or is added, the list is saved and the dialog closes.
 */
class AcceptClickListener private constructor(
    private val activity: CustomActivity,
    private val networkBinding: PayloadDialogBinding?,
    private val serverBinding: ServerDialogBinding?,
    private val isEditMode: Boolean,
    private val pos: Int,
    private val dialog: Dialog
) : View.OnClickListener {

    /**
     * Network dialog: serverBinding stays null, so onClick takes the network path.
     */
    constructor(activity: CustomActivity, binding: PayloadDialogBinding, isEditMode: Boolean, pos: Int, dialog: Dialog) :
        this(activity, binding, null, isEditMode, pos, dialog)

    /**
     * Server dialog: networkBinding stays null.
     */
    constructor(binding: ServerDialogBinding, activity: CustomActivity, isEditMode: Boolean, pos: Int, dialog: Dialog) :
        this(activity, null, binding, isEditMode, pos, dialog)

    /** Thrown with the message id of the failed check. */
    private class Refused(val messageId: Int) : Exception()

    override fun onClick(v: View?) {
        try {
            // dismiss is reached only when the accept call returns; Refused skips it, and any
            // other exception propagates.
            if (serverBinding != null) acceptServer(serverBinding) else acceptNetwork(networkBinding!!)
            dialog.dismiss()
        } catch (e: Refused) {
            activity.showMessage(false, activity.getString(e.messageId))
        }
    }

    private fun EditText.value() = text.toString().trim()

    private fun check(ok: Boolean, messageId: Int) {
        if (!ok) throw Refused(messageId)
    }

    /** Empty gives null, anything but 1..65535 is refused. */
    private fun EditText.port(messageId: Int) = value().ifEmpty { null }?.let { it.toIntOrNull()?.takeIf { p -> p in 1..65535 } ?: throw Refused(messageId) }

    /**
     * The comparison ignores case and skips pos. When editing index 2 "Alpha", renaming it "alpha"
     * passes, but a new entry "ALPHA" fails if index 0 is "alpha".
     */
    private fun checkName(name: String, names: List<String>) =
        check(name.isNotEmpty() && names.withIndex().none { it.index != pos && it.value.equals(name, true) }, R.string.custom_error_name)

    private fun acceptServer(b: ServerDialogBinding) = activity.apply {
        // old supplies the fields the dialog does not edit (openvpn, hysteria, v2ray, ovpnConf),
        // which are copied into the new Server.
        val old = if (isEditMode) servers[pos] else null
        val name = b.etServerInfo.value()
        val host = b.etHost.value()
        checkName(name, servers.map { it.name })
        // An empty host is allowed only when the edited server already has a hysteria or v2ray
        // config.
        check(host.isNotEmpty() || old?.hysteria != null || old?.v2ray != null, R.string.custom_error_host)
        // The order of these seven fields is the positional order of Server.SSH's arguments. One
        // invalid port refuses the whole entry.
        val ports = listOf(b.etSSHPort, b.etDropbear, b.etProxyPort, b.etSSLPort, b.etWSPort, b.etSSHWSPort, b.etUDPGw).map { it.port(R.string.custom_error_port) }
        // The block exists if any single port is filled. With only Dropbear at 443, the result is
        // SSH(null, 443, null, null, null, null, null).
        val ssh = if (ports.any { it != null }) Server.SSH(ports[0], ports[1], ports[2], ports[3], ports[4], ports[5], ports[6]) else null
        val ns = b.etNameserver.value()
        val pubKey = b.etPubKey.value()
        val dns = b.actvDns.text.toString().trim()
        // DNSTT is all-or-nothing. Filling either the nameserver or the key also requires the
        // other and the DNS field.
        val dnstt = if (ns.isEmpty() && pubKey.isEmpty()) null else {
            check(ns.isNotEmpty() && pubKey.isNotEmpty() && dns.isNotEmpty(), R.string.custom_error_dnstt)
            // Text not found in nsRes gives index -1, which is stored as 0.
            Server.DNSTT(ns, pubKey, dns, nsRes.indexOf(b.actvNsResolution.text.toString()).coerceAtLeast(0))
        }
        // The entry must keep at least one tunnel, either built here or carried over from old.
        check(ssh != null || dnstt != null || old?.openvpn != null || old?.hysteria != null || old?.v2ray != null, R.string.custom_error_no_tunnel)
        val user = b.etServerUser.value()
        // The country code falls back to "xx" when the spinner position is outside cCode, for
        // example -1 with nothing selected.
        val server = Server(
            cCode.getOrElse(b.spnCountry.selectedItemPosition) { "xx" }, name, b.etServerDesc.value(), host.ifEmpty { null },
            b.etWSHost.value().ifEmpty { null }, old?.openvpn, ssh, dnstt, old?.hysteria, old?.v2ray,
            if (user.isEmpty()) null else Server.Account(user, b.etServerPass.text.toString()), old?.ovpnConf
        )
        // Edit replaces in place and add appends; saving follows in both cases.
        if (isEditMode) servers[pos] = server else servers.add(server)
        saveConfigServer()
        viewBinding.ivRefreshServerStat.visibleIf(true)
    }

    private fun acceptNetwork(b: PayloadDialogBinding) = activity.apply {
        // -1, meaning no selection, is clamped to the first method.
        val method = methods[b.spnMethod.selectedItemPosition.coerceAtLeast(0)]
        val name = b.etNetworkInfo.value()
        checkName(name, networks.map { it.name })
        // A disabled payload field yields "" and passes the check; an enabled one must be
        // non-empty. The SNI field follows the same rule.
        val payload = if (b.etPayload.isEnabled) b.etPayload.text.toString().trim() else ""
        check(payload.isNotEmpty() || !b.etPayload.isEnabled, R.string.custom_error_payload)
        val sni = if (b.etSni.isEnabled) b.etSni.value() else ""
        check(sni.isNotEmpty() || !b.etSni.isEnabled, R.string.custom_error_sni)
        // Checked means no proxy of its own. Unchecked requires a host and a valid port, so
        // proxyPort is non-null past the check.
        val proxy = if (b.cbUseproxy.isChecked) null else {
            val proxyHost = b.etProxyHost.value()
            val proxyPort = b.etProxyPort.port(R.string.custom_error_proxy)
            check(proxyHost.isNotEmpty() && proxyPort != null, R.string.custom_error_proxy)
            Network.Proxy(proxyHost, proxyPort!!)
        }
        // Blank optional fields are stored as null, not "".
        val network = Network(
            method, name, b.etNetworkDesc.value(), b.etIcon.value().ifEmpty { null }, payload.ifEmpty { null },
            sni.ifEmpty { null }, b.etRequestHost.value().ifEmpty { null }, proxy, configUtil.getMethodTunnelType(method, resources)
        )
        if (isEditMode) networks[pos] = network else networks.add(network)
        saveConfigNetwork()
    }
}
