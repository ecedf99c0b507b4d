package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

/** Builds the app's custom dialogs around an inflated view (the view holds its own buttons). */
object DialogHelper {

    @JvmStatic
    fun create(context: Context, view: View, cancelable: Boolean): Dialog =
        AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create()

    @JvmStatic
    fun createDialog(activity: Activity, view: View, cancelable: Boolean): Dialog = create(activity, view, cancelable)
}
