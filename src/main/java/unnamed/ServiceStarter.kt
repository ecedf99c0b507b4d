package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import androidx.core.text.HtmlCompat

object ServiceStarter {

    /** True when a service of [serviceClass] is among the running services of this device. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isRunning(context: Context, serviceClass: Class<*>): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getRunningServices(Int.MAX_VALUE).orEmpty().any { it.service.className == serviceClass.name }

    @JvmStatic
    fun fromHtml(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** Closes every screen of the app's task. */
    @JvmStatic
    fun terminate(activity: Activity) = activity.finishAffinity()
}
