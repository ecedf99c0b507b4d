/*
 * Looks up each view of the network dialog once, when the binding is built, under a ScrollView
 * root. Callers reach it through bind, which casts the given view to ScrollView. Each lookup uses
 * requireViewById, so a layout missing any of these ids throws at bind time instead of leaving a
 * null field.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputLayout

/** View binding of layout payload_dialog (2131558485), CustomActivity's network dialog. */
class PayloadDialogBinding private constructor(private val rootView: ScrollView) : ViewBinding {
    /**
     * Field initializers run in declaration order right after rootView is set, so every view is
     * resolved before bind returns.
     */
    @JvmField val tvTitle: TextView = ViewCompat.requireViewById(rootView, R.id.tv_title)
    @JvmField val spnMethod: Spinner = ViewCompat.requireViewById(rootView, R.id.spn_method)
    @JvmField val btnAcvInfo: ImageButton = ViewCompat.requireViewById(rootView, R.id.btn_acv_info)
    @JvmField val etNetworkInfo: EditText = ViewCompat.requireViewById(rootView, R.id.et_network_info)
    @JvmField val etNetworkDesc: EditText = ViewCompat.requireViewById(rootView, R.id.et_network_desc)
    @JvmField val etPayload: EditText = ViewCompat.requireViewById(rootView, R.id.et_payload)
    @JvmField val etSni: EditText = ViewCompat.requireViewById(rootView, R.id.et_sni)
    @JvmField val etRequestHost: EditText = ViewCompat.requireViewById(rootView, R.id.et_request_host)
    @JvmField val etIcon: EditText = ViewCompat.requireViewById(rootView, R.id.et_icon)
    @JvmField val cbUseproxy: CheckBox = ViewCompat.requireViewById(rootView, R.id.cb_useproxy)
    /**
     * Proxy host and port are bound twice: once as the TextInputLayout wrapper and once as the
     * EditText it holds, each with its own id lookup.
     */
    @JvmField val tilProxyHost: TextInputLayout = ViewCompat.requireViewById(rootView, R.id.til_proxy_host)
    @JvmField val tilProxyPort: TextInputLayout = ViewCompat.requireViewById(rootView, R.id.til_proxy_port)
    @JvmField val etProxyHost: EditText = ViewCompat.requireViewById(rootView, R.id.et_proxy_host)
    @JvmField val etProxyPort: EditText = ViewCompat.requireViewById(rootView, R.id.et_proxy_port)
    @JvmField val btnCancel: Button = ViewCompat.requireViewById(rootView, R.id.btn_cancel)
    @JvmField val btnAccept: Button = ViewCompat.requireViewById(rootView, R.id.btn_accept)

    override fun getRoot(): ScrollView = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = PayloadDialogBinding(view as ScrollView)
    }
}
