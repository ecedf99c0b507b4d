/*
 * Binds the tether screen's views once, at construction. Each property looks up its view under
 * root by id, so a missing id throws at once rather than leaving a null for later. The toolbar is
 * wrapped by ToolbarBinding around the included view.
 */
package unnamed

import android.view.LayoutInflater
import androidx.core.view.ViewCompat
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView

/** View binding of layout activity_tether. */
class TetherBinding(val root: LinearLayout) {
    val toolbar: ToolbarBinding = ToolbarBinding.bind(ViewCompat.requireViewById(root, R.id.include_toolbar))
    val toggleButton: Button = ViewCompat.requireViewById(root, R.id.toggle_button)
    val enableSwitch: CompoundButton = ViewCompat.requireViewById(root, R.id.enable_switch)
    val bytesSent: TextView = ViewCompat.requireViewById(root, R.id.bytes_sent)
    val bytesReceived: TextView = ViewCompat.requireViewById(root, R.id.bytes_received)
    val tvTotalDown: TextView = ViewCompat.requireViewById(root, R.id.tv_total_down)
    val tvTotalUp: TextView = ViewCompat.requireViewById(root, R.id.tv_total_up)
    val adView: AdView = ViewCompat.requireViewById(root, R.id.ad_view)

    companion object {
        // Inflates with a null parent, so the caller must attach root itself, for example with
        // setContentView.
        fun inflate(inflater: LayoutInflater) =
            TetherBinding(inflater.inflate(R.layout.activity_tether, null, false) as LinearLayout)
    }
}
