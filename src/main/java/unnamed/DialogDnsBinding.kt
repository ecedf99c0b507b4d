/*
 * Wraps an inflated dialog_dns view tree so callers reach its title, input layout, text field and
 * Cancel and Save buttons as fields. inflate builds the view and hands it to bind, which casts the
 * root to LinearLayout; the constructor then looks up each child by id.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

/** View binding of layout dialog_dns (the DNS address and UDP port dialogs of Settings). */
class DialogDnsBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    /**
     * Each lookup uses requireViewById, so a layout missing any of these ids throws while the
     * binding is built rather than leaving a null field.
     */
    @JvmField val title: MaterialTextView = ViewCompat.requireViewById(rootView, R.id.title)
    @JvmField val input: TextInputLayout = ViewCompat.requireViewById(rootView, R.id.input)
    @JvmField val value: TextInputEditText = ViewCompat.requireViewById(rootView, R.id.value)
    @JvmField val cancel: MaterialButton = ViewCompat.requireViewById(rootView, R.id.cancel)
    @JvmField val save: MaterialButton = ViewCompat.requireViewById(rootView, R.id.save)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With both defaults the view is inflated with no parent and is not attached to one.
         */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflater.inflate(R.layout.dialog_dns, parent, attachToParent))

        /**
         * Throws ClassCastException if the view's root is not a LinearLayout.
         */
        @JvmStatic
        fun bind(view: View) = DialogDnsBinding(view as LinearLayout)
    }
}
