package unnamed

import android.app.Notification
import android.os.Build

/** Puts a service's ongoing notification on the services channel that JApplication creates (API 26+). */
object NotificationChannels {
    @JvmStatic
    fun applyChannel(builder: Notification.Builder) {
        if (Build.VERSION.SDK_INT >= 26) builder.setChannelId(ChannelFactory.SERVICE)
    }
}
