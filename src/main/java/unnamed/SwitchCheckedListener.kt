package unnamed

import android.widget.CompoundButton
import com.tencent.mmkv.MMKV
import com.welrovio.anjvpn.presentation.log.LogFragment

/** Mode 4: stores the log screen's "clear log on connect" box (read by LogFragment and VpnStatus). */
class SwitchCheckedListener(private val fragment: LogFragment, private val mode: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            4 -> MMKV.defaultMMKV().encode("clearlogconnect", isChecked)
        }
    }
}
