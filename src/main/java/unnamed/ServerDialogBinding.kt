/*
 * Gives typed access to every view of the server dialog, all looked up when bind wraps the
 * dialog's root. Fields resolve in declaration order during construction, so a layout missing any
 * id fails at bind time, not on first use.
 */
package unnamed

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding

/** View binding of layout server_dialog (2131558486), CustomActivity's server dialog. */
class ServerDialogBinding private constructor(private val rootView: ScrollView) : ViewBinding {
    /**
     * requireViewById throws IllegalArgumentException when the id is absent, so bind yields either
     * all fields or none.
     */
    @JvmField val tvTitle: TextView = ViewCompat.requireViewById(rootView, R.id.tv_title)
    @JvmField val spnCountry: Spinner = ViewCompat.requireViewById(rootView, R.id.spn_country)
    @JvmField val etServerInfo: EditText = ViewCompat.requireViewById(rootView, R.id.et_server_info)
    @JvmField val etServerDesc: EditText = ViewCompat.requireViewById(rootView, R.id.et_server_desc)
    @JvmField val etHost: EditText = ViewCompat.requireViewById(rootView, R.id.et_host)
    @JvmField val etWSHost: EditText = ViewCompat.requireViewById(rootView, R.id.et_ws_host)
    /**
     * The port fields are EditText views that hold text; nothing in this binding checks that they
     * contain numbers.
     */
    @JvmField val etSSHPort: EditText = ViewCompat.requireViewById(rootView, R.id.et_ssh_port)
    @JvmField val etDropbear: EditText = ViewCompat.requireViewById(rootView, R.id.et_dropbear)
    @JvmField val etProxyPort: EditText = ViewCompat.requireViewById(rootView, R.id.et_proxy_port)
    @JvmField val etSSLPort: EditText = ViewCompat.requireViewById(rootView, R.id.et_ssl_port)
    @JvmField val etWSPort: EditText = ViewCompat.requireViewById(rootView, R.id.et_ws_port)
    @JvmField val etSSHWSPort: EditText = ViewCompat.requireViewById(rootView, R.id.et_ssh_ws_port)
    @JvmField val etUDPGw: EditText = ViewCompat.requireViewById(rootView, R.id.et_udp_gw)
    @JvmField val etNameserver: EditText = ViewCompat.requireViewById(rootView, R.id.et_nameserver)
    @JvmField val etPubKey: EditText = ViewCompat.requireViewById(rootView, R.id.et_pub_key)
    /**
     * These two DNS fields are auto-complete views, so a caller can attach suggestion lists to
     * them, unlike the plain EditText fields.
     */
    @JvmField val actvDns: AutoCompleteTextView = ViewCompat.requireViewById(rootView, R.id.actv_dns)
    @JvmField val actvNsResolution: AutoCompleteTextView = ViewCompat.requireViewById(rootView, R.id.actv_ns_resolution)
    @JvmField val etServerUser: EditText = ViewCompat.requireViewById(rootView, R.id.et_server_user)
    @JvmField val etServerPass: EditText = ViewCompat.requireViewById(rootView, R.id.et_server_pass)
    /**
     * No listeners are set here; whoever binds the dialog must attach them to both buttons.
     */
    @JvmField val btnCancel: Button = ViewCompat.requireViewById(rootView, R.id.btn_cancel)
    @JvmField val btnAccept: Button = ViewCompat.requireViewById(rootView, R.id.btn_accept)

    override fun getRoot(): ScrollView = rootView

    companion object {
        /**
         * Casts the view to ScrollView, so any other root type throws ClassCastException before a
         * single lookup runs.
         */
        @JvmStatic
        fun bind(view: View) = ServerDialogBinding(view as ScrollView)
    }
}
