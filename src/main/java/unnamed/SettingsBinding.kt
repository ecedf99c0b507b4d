/*
 * Wraps the settings screen's root LinearLayout and looks up its toolbar, two spinners, three
 * switches and six text views at construction. inflate and bind are the two ways in, and a missing
 * id fails immediately.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView

/** View binding of layout activity_settings. */
class SettingsBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * The toolbar is an included layout, so its view goes through ToolbarBinding.bind rather than
     * being stored as a plain view.
     */
    @JvmField val toolbar: ToolbarBinding = ToolbarBinding.bind(ViewCompat.requireViewById(rootView, R.id.toolbar))
    @JvmField val themeSpinner: Spinner = ViewCompat.requireViewById(rootView, R.id.theme_spinner)
    @JvmField val tlsSpinner: Spinner = ViewCompat.requireViewById(rootView, R.id.tls_spinner)
    @JvmField val vibrateSwitch: SwitchMaterial = ViewCompat.requireViewById(rootView, R.id.vibrate_switch)
    @JvmField val dnsSwitch: SwitchMaterial = ViewCompat.requireViewById(rootView, R.id.dns_switch)
    @JvmField val udpSwitch: SwitchMaterial = ViewCompat.requireViewById(rootView, R.id.udp_switch)
    /**
     * The three tvChange views and the three value views after them are separate fields; nothing
     * here ties a change view to its value.
     */
    @JvmField val tvChangePrimaryDns: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.tv_change_primary_dns)
    @JvmField val tvChangeSecondaryDns: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.tv_change_secondary_dns)
    @JvmField val tvChangeUdp: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.tv_change_udp)
    @JvmField val tvPrimaryDns: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.tv_primary_dns)
    @JvmField val tvSecondaryDns: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.tv_secondary_dns)
    @JvmField val tvCurrentUdp: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.tv_current_udp)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * JvmOverloads gives Java callers the one-, two- and three-argument forms; with the
         * defaults, the view is inflated without a parent and stays unattached.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_settings, parent, attachToParent))

        /**
         * The root must be a LinearLayout, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View) = SettingsBinding(view as LinearLayout)
    }
}
