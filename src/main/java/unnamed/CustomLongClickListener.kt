package unnamed

import android.view.View
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.presentation.CustomActivity

/** Long press on the list header: tells how rows are edited and removed. */
class CustomLongClickListener(private val activity: CustomActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        activity.showMessage(true, activity.getString(R.string.custom_row_help))
        return true
    }
}
