package unnamed

import android.app.Dialog
import android.view.View

/** Cancel button of CustomActivity's network (mode 0) and server (mode 1) dialogs. */
class DismissClickListener(private val dialog: Dialog, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}
