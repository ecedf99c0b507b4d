package unnamed

import android.app.Notification

/** The channel step of DnsttService's notification: the same as NotificationChannels.applyChannel. */
object NotificationBuilderApi26 {
    @JvmStatic
    fun configure(builder: Notification.Builder) = NotificationChannels.applyChannel(builder)
}
