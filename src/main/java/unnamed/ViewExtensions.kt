/*
 * Small helpers for views and activities. Both visibility helpers use GONE, so a hidden view also
 * gives up its layout space.
 */
package unnamed

import android.app.Activity
import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.visibleIf(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun Activity.showMessage(positive: Boolean, message: String, position: Int = 0, duration: Int = 0) =
    MessageDialogUtil.showMessage(this, positive, message, position, duration)

fun getCurrentTime(): Long = System.currentTimeMillis()
