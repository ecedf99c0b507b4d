/*
 * Looks up the views of the custom-entries screen once, when the binding is built, from a
 * LinearLayout root. requireViewById throws if any id is missing, so a layout mismatch fails at
 * bind time. The toolbar gets its own ToolbarBinding. The banner AdView is not part of the layout:
 * it is created from the root's context and added to the ad_container FrameLayout.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.gms.ads.AdView

/** View binding of layout activity_custom; the banner is created in its container. */
class ActivityCustomBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    @JvmField val toolbarBinding: ToolbarBinding = ToolbarBinding.bind(ViewCompat.requireViewById(rootView, R.id.toolbar))
    @JvmField val headerView: LinearLayout = ViewCompat.requireViewById(rootView, R.id.header_view)
    @JvmField val ivRefreshServerStat: ImageView = ViewCompat.requireViewById(rootView, R.id.iv_refresh_server_stat)
    @JvmField val serverList: ListView = ViewCompat.requireViewById(rootView, R.id.server_list)
    @JvmField val networkList: ListView = ViewCompat.requireViewById(rootView, R.id.network_list)
    @JvmField val btnAddServer: Button = ViewCompat.requireViewById(rootView, R.id.btn_add_server)
    @JvmField val btnImportServer: Button = ViewCompat.requireViewById(rootView, R.id.btn_import_server)
    @JvmField val btnExportServers: Button = ViewCompat.requireViewById(rootView, R.id.btn_export_servers)
    @JvmField val btnAddNetwork: Button = ViewCompat.requireViewById(rootView, R.id.btn_add_network)
    @JvmField val btnImportNetwork: Button = ViewCompat.requireViewById(rootView, R.id.btn_import_network)
    @JvmField val btnExportNetworks: Button = ViewCompat.requireViewById(rootView, R.id.btn_export_networks)
    @JvmField val btnRemoveImportedResources: Button = ViewCompat.requireViewById(rootView, R.id.btn_remove_imported_resources)
    /**
     * Every bind call adds a fresh AdView to ad_container without clearing it first.
     */
    @JvmField val adView: AdView = AdView(rootView.context).also { ViewCompat.requireViewById<FrameLayout>(rootView, R.id.ad_container).addView(it) }

    /**
     * Returns the LinearLayout type, so callers need no cast.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * JvmOverloads gives Java callers inflate(inflater) and inflate(inflater, parent), with a
         * null parent and attachToParent false as defaults.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.activity_custom, parent, attachToParent))

        /**
         * Throws ClassCastException if the view is not a LinearLayout.
         */
        @JvmStatic
        fun bind(view: View) = ActivityCustomBinding(view as LinearLayout)
    }
}
