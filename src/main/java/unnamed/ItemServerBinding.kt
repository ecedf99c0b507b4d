/*
 * Binds one inflated item_server row and exposes its flag image, name and info texts, ping label
 * and divider, each looked up by id under the LinearLayout root.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.textview.MaterialTextView

/** View binding of layout item_server (one row of CustomActivity's server list). */
class ItemServerBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * Each field is resolved once, at construction, with requireViewById, which throws on a
     * missing id; keeping the binding saves repeated lookups.
     */
    @JvmField val ivFlag: ImageView = ViewCompat.requireViewById(rootView, R.id.iv_flag)
    @JvmField val tvName: TextView = ViewCompat.requireViewById(rootView, R.id.tv_name)
    @JvmField val tvInfo: TextView = ViewCompat.requireViewById(rootView, R.id.tv_info)
    @JvmField val tvPing: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.tv_ping)
    @JvmField val divider: View = ViewCompat.requireViewById(rootView, R.id.divider)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The cast throws ClassCastException if the row's root is not a LinearLayout. With no
         * inflate helper, callers must inflate the row first.
         */
        @JvmStatic
        fun bind(view: View) = ItemServerBinding(view as LinearLayout)
    }
}
