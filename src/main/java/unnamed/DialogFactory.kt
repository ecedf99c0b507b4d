package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View

/** The same dialog builder under the name CustomActivity uses. */
object DialogFactory {

    @JvmStatic
    fun create(context: Context, view: View, cancelable: Boolean): Dialog = DialogHelper.create(context, view, cancelable)
}
