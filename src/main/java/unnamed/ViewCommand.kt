package unnamed

import android.view.View

/** An accessibility action on a view (androidx AccessibilityViewCommand without its arguments). */
fun interface ViewCommand {
    fun perform(view: View?): Boolean
}
