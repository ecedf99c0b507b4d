package unnamed

import android.view.View
import android.widget.AdapterView
import com.welrovio.anjvpn.presentation.CustomActivity

/** Network dialog: enables the payload, SNI and proxy fields that the chosen method uses. */
class MethodSelectedListener(private val activity: CustomActivity, private val binding: PayloadDialogBinding) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val method = activity.methods[position]
        binding.etPayload.isEnabled = method.contains(getConnectMethod(4))
        binding.etSni.isEnabled = method.contains("SSL")
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
