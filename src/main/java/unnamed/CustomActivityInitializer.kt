package unnamed

import android.content.ClipboardManager
import android.content.Context
import com.welrovio.anjvpn.presentation.CustomActivity

/** Lazy initializer of CustomActivity.layoutHelper: the clipboard that export and import use. */
class CustomActivityInitializer(private val activity: CustomActivity) : () -> ClipboardManager {
    override fun invoke() = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}
