package unnamed

import android.view.View
import com.welrovio.anjvpn.presentation.GamesListActivity

/** Mode 4: the games list's floating button opens the contact menu (Facebook / Email) in the middle of the screen. */
class ClickActionListener(
    private val activity: GamesListActivity, private val mode: Int, private val binding: GamesListBinding
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.powerMenu?.showAtCenter(binding.root)
    }
}
