package unnamed

import android.widget.CompoundButton

/** Mode 1: "use the server's proxy" box of the network dialog; own proxy fields only when unchecked. */
class BindingCheckedListener(private val binding: PayloadDialogBinding, private val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            1 -> {
                binding.tilProxyHost.isEnabled = !isChecked
                binding.tilProxyPort.isEnabled = !isChecked
            }
        }
    }
}
