/*
 * Binds one inflated item_network row: bind casts the row's root to LinearLayout, and the
 * constructor fetches its icon, name, info text and divider by id.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding

/** View binding of layout item_network (one row of CustomActivity's network list). */
class ItemNetworkBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * requireViewById throws if any id is absent, so a row layout lacking one fails as soon as it
     * is bound.
     */
    @JvmField val ivIcon: ImageView = ViewCompat.requireViewById(rootView, R.id.iv_icon)
    @JvmField val tvName: TextView = ViewCompat.requireViewById(rootView, R.id.tv_name)
    @JvmField val tvInfo: TextView = ViewCompat.requireViewById(rootView, R.id.tv_info)
    @JvmField val divider: View = ViewCompat.requireViewById(rootView, R.id.divider)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * There is no inflate helper here, so callers inflate the row themselves and pass it in.
         */
        @JvmStatic
        fun bind(view: View) = ItemNetworkBinding(view as LinearLayout)
    }
}
