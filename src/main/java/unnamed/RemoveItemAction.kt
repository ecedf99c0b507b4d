/*
 * Deletes one server from a CustomActivity when invoked. It removes the entry at the stored index,
 * saves the configuration and shows a success toast, then returns Unit. An out-of-range index
 * makes removeAt throw before anything is saved.
 */
package unnamed

import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.presentation.CustomActivity

class RemoveItemAction(private val activity: CustomActivity, private val index: Int) : LambdaBase(0), () -> Any? {
    override fun invoke(): Any {
        activity.apply {
            servers.removeAt(index) // Remove server at the specified index

            saveConfigServer()

            // Display success message
            val successMessage = getString(R.string.message_removed)
            MessageDialogUtil.showToast(this, true, successMessage, 0, 0, 12)
        }
        return Unit
    }
}
