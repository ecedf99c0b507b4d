package unnamed

import android.app.Dialog
import android.view.View
import com.welrovio.anjvpn.presentation.HomeActivity

/** OK of the server type dialog: takes the checked type, lists its servers and closes the dialog. */
class ServerSelectListener(
    val binding: ServerTypeDialogBinding,
    val serverType: String,
    val activity: HomeActivity,
    val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val radios = listOf(binding.radioFree, binding.radioVip, binding.radioPay, binding.radioHome)
        val checked = radios.indexOfFirst { it.isChecked }
        if (checked >= 0 && HomeActivity.SERVER_TYPES[checked] != serverType) {
            activity.chosenServerType = HomeActivity.SERVER_TYPES[checked]
            activity.kvStore.encode("serverType", activity.chosenServerType)
            activity.populateServerSpinner()
        }
        dialog.dismiss()
    }
}
