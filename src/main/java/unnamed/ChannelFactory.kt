/*
 * Holds the notification channel ids together with small helpers that build and adjust channels.
 * Each create function pairs one fixed id with an importance: MIN for background, HIGH for user
 * requests and renew access, DEFAULT for firebase, and LOW for status, tether, service and ssh
 * tunnel. Each apply function sets one property on the channel passed in, so callers choose the
 * combination. Nothing here registers a channel with NotificationManager.
 */
package unnamed

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color

/** Builds the app's notification channels (API 26+); the ids are the ones the services post to. */
@TargetApi(26)
object ChannelFactory {
    /**
     * Android stores a user's channel settings by id, so renaming an id creates a separate
     * channel.
     */
    const val BACKGROUND = "openvpn_bg"
    const val STATUS = "openvpn_newstat"
    const val USER_REQUEST = "openvpn_userreq"
    const val FIREBASE = "firebase"
    const val TETHER = "tether"
    const val SERVICE = "service"
    const val SSH_TUNNEL = "ssh_tunnel"
    const val RENEW_ACCESS = "renew_access"

    /** Nothing to set up before a channel is made; kept as the first step of each channel. */
    fun prepare() {}

    /**
     * TargetApi only silences lint. NotificationChannel exists from API 26 on, so callers must
     * check the SDK level first.
     */
    fun createBackgroundChannel(name: String) = NotificationChannel(BACKGROUND, name, NotificationManager.IMPORTANCE_MIN)
    fun createStatusChannel(name: String) = NotificationChannel(STATUS, name, NotificationManager.IMPORTANCE_LOW)
    fun createUserRequestChannel(name: String) = NotificationChannel(USER_REQUEST, name, NotificationManager.IMPORTANCE_HIGH)
    fun createFirebaseChannel(name: String) = NotificationChannel(FIREBASE, name, NotificationManager.IMPORTANCE_DEFAULT)
    fun createTetherChannel(name: String) = NotificationChannel(TETHER, name, NotificationManager.IMPORTANCE_LOW)
    fun createServiceChannel(name: String) = NotificationChannel(SERVICE, name, NotificationManager.IMPORTANCE_LOW)
    fun createSshTunnelChannel(name: String) = NotificationChannel(SSH_TUNNEL, name, NotificationManager.IMPORTANCE_LOW)
    fun createRenewAccessChannel(name: String) = NotificationChannel(RENEW_ACCESS, name, NotificationManager.IMPORTANCE_HIGH)

    fun applyBackgroundSettings(channel: NotificationChannel) = channel.enableLights(false)
    /**
     * A light colour takes effect only on a channel whose lights are enabled.
     */
    fun applyBackgroundStyle(channel: NotificationChannel) { channel.lightColor = Color.DKGRAY }
    fun applyDefaultSettings(channel: NotificationChannel) = channel.enableLights(true)
    fun applyDefaultStyle(channel: NotificationChannel) { channel.lightColor = Color.BLUE }
    fun applyUserRequestSettings(channel: NotificationChannel) = channel.enableLights(true)
    fun applyUserRequestStyle(channel: NotificationChannel) { channel.lightColor = Color.CYAN }
    fun applyRenewAccessStyle(channel: NotificationChannel) { channel.lightColor = Color.RED }
    fun applyDefaultOptions(channel: NotificationChannel) = channel.enableVibration(false)
    fun applyAlertOptions(channel: NotificationChannel) = channel.enableVibration(true)
}
