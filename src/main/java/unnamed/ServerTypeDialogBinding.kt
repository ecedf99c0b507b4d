package unnamed

import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton

/** View binding of layout server_type_dialog, built by PasswordToggleListener. */
class ServerTypeDialogBinding(
    val root: ConstraintLayout,
    val tvCancel: MaterialButton,
    val tvOk: MaterialButton,
    val radioGroup: RadioGroup,
    val radioPay: MaterialRadioButton,
    val radioFree: MaterialRadioButton,
    val radioVip: MaterialRadioButton,
    val radioHome: MaterialRadioButton
)
