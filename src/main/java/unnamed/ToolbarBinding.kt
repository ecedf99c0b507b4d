package unnamed

import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar

/** Binding of layout toolbar.xml, whose root is the toolbar itself (also when included). */
class ToolbarBinding(private val rootView: MaterialToolbar, @JvmField val toolbar: MaterialToolbar) : ViewBinding {

    override fun getRoot(): MaterialToolbar = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ToolbarBinding = (view as MaterialToolbar).let { ToolbarBinding(it, it) }
    }
}
