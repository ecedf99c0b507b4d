/*
 * Inflates the launch screen without a parent and keeps its title and loading bar in a plain
 * holder.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.welrovio.anjvpn.R

/** View binding of the launch screen (layout activity_starting). */
class StartingBinding(val root: View, val title: TextView, val pbLoading: ProgressBar) {
    companion object {
        fun inflate(inflater: LayoutInflater): StartingBinding {
            val root = inflater.inflate(R.layout.activity_starting, null, false)
            // The !! operators make a missing title or pbLoading view fail at once with
            // NullPointerException.
            return StartingBinding(root, root.findViewById<TextView>(R.id.title)!!, root.findViewById<ProgressBar>(R.id.pbLoading)!!)
        }
    }
}
