/*
 * Handles two kinds of click on the home screen, and the from value given at construction picks
 * which. With FROM_TOGGLE it flips the password field between masked and plain text and swaps the
 * toggle icon. With any other value it inflates a server-type dialog, checks the radio button that
 * matches the activity's current server type, and shows it. The OK button gets a
 * ServerSelectListener holding the binding, the server type from before the dialog opened, the
 * activity and the dialog. Cancel gets a DialogDismissListener.
 */
package unnamed

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textview.MaterialTextView
import com.welrovio.anjvpn.presentation.HomeActivity

class PasswordToggleListener(private val activity: HomeActivity, private val from: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        if (from == FROM_TOGGLE) {
            val selection: Int
            // The field counts as masked only when its transformation method equals the shared
            // PasswordTransformationMethod instance, so any other method, null included, leads to
            // the masking branch.
            if (activity.etPassword.transformationMethod ==
                PasswordTransformationMethod.getInstance()
            ) {
                activity.ivPasswordToggle.setImageResource(R.drawable.ic_visibility_off)
                activity.etPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                activity.ivPasswordToggle.setImageResource(R.drawable.ic_visibility)
                activity.etPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor after the last character once the method has been swapped, for
            // example at 8 for an eight-character password.
            selection = activity.etPassword.length()
            activity.etPassword.setSelection(selection)
        } else {
            val serverType = activity.chosenServerType
            val dialogView = activity.layoutInflater.inflate(
                R.layout.server_type_dialog, null, false)

            // every view of the dialog layout must be present
            fun <T : View> requireView(id: Int): T =
                ViewBindings.findChildViewById<T>(dialogView, id)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + dialogView.resources.getResourceName(id)
                    )

            // requireView throws NullPointerException naming the missing ID. The title and message
            // views are only checked for presence and are not kept.
            val tvCancel = requireView<MaterialButton>(R.id.tvCancel)
            val tvOk = requireView<MaterialButton>(R.id.tvOk)
            val radioGroup = requireView<RadioGroup>(R.id.radioGroup)
            requireView<MaterialTextView>(R.id.tvTitle)
            requireView<MaterialTextView>(R.id.tvMessage)
            val radioPay = requireView<MaterialRadioButton>(R.id.radioPay)
            val radioFree = requireView<MaterialRadioButton>(R.id.radioFree)
            val radioVip = requireView<MaterialRadioButton>(R.id.radioVip)
            val radioHome = requireView<MaterialRadioButton>(R.id.radioHome)
            val binding = ServerTypeDialogBinding(
                dialogView as ConstraintLayout, tvCancel, tvOk, radioGroup,
                radioPay, radioFree, radioVip, radioHome
            )

            // Only indices 1 to 4 check a button. Any other result opens the dialog with no option
            // checked.
            val i = ServerTypeMapper.toIndex(serverType)
            if (i == 1)
                radioFree.isChecked = true
            if (i == 2)
                radioVip.isChecked = true
            if (i == 3)
                radioPay.isChecked = true
            if (i == 4)
                radioHome.isChecked = true
            val d = DialogHelper.createDialog(activity, binding.root, false)
            tvCancel.setOnClickListener(DialogDismissListener(d, 2))
            tvOk.setOnClickListener(ServerSelectListener(binding, serverType,
                activity, d))
            d.show()
        }
    }

    companion object {
        const val FROM_TOGGLE = 0
    }
}
