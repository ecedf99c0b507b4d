/*
 * Handles taps in the games list by launching the app whose package name sits at the tapped
 * position.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import com.welrovio.anjvpn.presentation.GamesListActivity

/** Opens the tapped game, or its store page when it is not installed. */
class GameItemClickListener(private val activity: GamesListActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null entry at that position leaves the tap unhandled.
        val packageName = activity.packageNames[position] ?: return
        // Falls back to the package's store page when the package manager has no launch intent,
        // for example when the game is not installed.
        activity.startActivity(
            activity.packageManager.getLaunchIntentForPackage(packageName)
                ?: Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        )
    }
}
