/*
 * On a long press of a log list item, copies that item's text to the clipboard under the label
 * "Log Entry" and shows a short confirmation toast.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.presentation.log.LogFragment

class LogItemLongClickListener(val fragment: LogFragment) :
    AdapterView.OnItemLongClickListener {

    override fun onItemLongClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        val clipboard =
            fragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The cast requires every list item view to be a TextView. Returning true marks the long
        // press as handled.
        clipboard.setPrimaryClip(ClipData.newPlainText("Log Entry", (view as TextView).text))
        Toast.makeText(fragment.requireContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
        return true
    }
}
