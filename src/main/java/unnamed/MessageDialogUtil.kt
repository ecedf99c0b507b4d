package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * Short messages for the user, shown as plain toasts. The trailing ints follow the callers'
 * convention: [position] (0 = default place), [duration] (0 short, more = long) and [style];
 * [positive] picks a success rather than an error look. A plain toast uses only the duration.
 */
object MessageDialogUtil {

    @JvmStatic
    @JvmOverloads
    fun showMessage(context: Context, positive: Boolean, message: String, position: Int = 0, duration: Int = 0, style: Int = 0) =
        showToast(context, positive, message, position, duration, style)

    @JvmStatic
    fun showToast(context: Context, positive: Boolean, message: String, position: Int, duration: Int, style: Int) {
        val show = { Toast.makeText(context, message, if (duration > 0) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show() }
        // Callers on worker threads (config loading, volley callbacks) are moved to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
    }

    @JvmStatic
    fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    /** An option's text for a context (used by the library fragment EnumOption, which calls it from Java). */
    @JvmStatic
    fun formatOption(option: OptionDescriptor, context: OptionContext): String = option.description

    /** Rethrows the failure carried by a coroutine's raw result (Result.throwOnFailure). */
    @JvmStatic
    fun checkResult(value: Any?) {
        if (value != null && value.javaClass.name == "kotlin.Result\$Failure") throw value.javaClass.getField("exception").get(value) as Throwable
    }
}
