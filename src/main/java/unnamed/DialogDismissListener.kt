package unnamed

import android.app.Dialog
import android.view.View

/** Closes a dialog from one of its buttons; mode 2 is the server type dialog's Cancel. */
class DialogDismissListener(val dialog: Dialog, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
