package unnamed

import android.view.View
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.presentation.CustomActivity

/** Mode 3: info button of the network dialog, explains the chosen method's fields. */
class BindingClickListener(private val activity: CustomActivity, private val mode: Int, private val binding: PayloadDialogBinding) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            3 -> activity.showMessage(true, activity.getString(R.string.custom_method_help, binding.spnMethod.selectedItem), duration = 1)
        }
    }
}
