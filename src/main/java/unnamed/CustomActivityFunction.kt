/*
 * Confirms, then removes, one entry of CustomActivity's lists by index. The name shown is read
 * when the function is invoked, but removal runs later in the positive-button click with the same
 * index, so the list must not shift in between. Servers go through RemoveItemAction; networks are
 * removed, saved and announced here.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.presentation.CustomActivity

/** Long press on a row: asks, then removes server (mode 0) or network (mode 1) at the position. */
class CustomActivityFunction(private val activity: CustomActivity, private val mode: Int) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // An index outside the list throws here, before any dialog appears.
        val name = if (mode == 0) activity.servers[index].name else activity.networks[index].name
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.custom_remove_confirm, name))
            .setNegativeButton(R.string.custom_cancel, null)
            .setPositiveButton(R.string.custom_remove) { _, _ ->
                when (mode) {
                    0 -> RemoveItemAction(activity, index).invoke()
                    else -> activity.apply {
                        // The list is saved right after removal, so the file matches the list.
                        networks.removeAt(index)
                        saveConfigNetwork()
                        MessageDialogUtil.showToast(this, true, getString(R.string.message_removed), 0, 0, 12)
                    }
                }
            }
            .show()
    }
}
