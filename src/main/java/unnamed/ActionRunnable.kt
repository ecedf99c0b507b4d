/*
 * Runs one of several deferred operations chosen by an integer code, casting its two untyped
 * constructor arguments to the types that branch expects. Codes 0 to 14 each have a branch, and
 * every other code falls to the last one. The caller must pair each code with matching argument
 * types, or run throws ClassCastException. Some branches forward both values to static helpers.
 * Others touch views, a toast, a latch or a shared connect state, so branches that touch views
 * must run on the thread that owns those views.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.testSuite.TestSuiteActivity
import com.ironsource.mediationsdk.testSuite.a_2
import com.welrovio.anjvpn.presentation.log.LogFragment
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNThreadv3
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch

/**
 * The casts are checked only when run executes, not at construction, so a wrong pairing fails
 * late, on whichever thread runs this.
 */
class ActionRunnable(private val context: Any?, private val action: Int, private val params: Any?) : Runnable {
    override fun run() {
        when (action) {
            // Codes 0 to 5 pass context and params unchanged to the named static method, as its
            // first and second argument.
            0 -> com.inmobi.media.t1.a(context as com.inmobi.media.t1, params as com.inmobi.media.u1)
            1 -> com.inmobi.media.t5.a(context as com.inmobi.media.t5, params as com.inmobi.media.b8)
            2 -> com.inmobi.media.w9.a(context as com.inmobi.media.w9, params as String)
            3 -> com.inmobi.media.x0.b(context as com.inmobi.media.f, params as String)
            4 -> com.inmobi.media.za.b(context as String, params as Map<Any, Any>)
            5 -> InMobiSdk.c(context as SdkInitializationListener, params as String)
            6 -> { // Runs the task, then releases the latch
                val (task, latch) = context as Runnable to params as CountDownLatch
                task.run()
                // The latch is released only after task.run() returns; if the task throws, this
                // line is skipped and nothing in this branch releases the latch.
                PayloadRunnable(latch, 2).run()
            }
            7 -> {
                val (nativeAd, error) = context as LevelPlayNativeAd to params as IronSourceError
                // When c is null, the failure callback is skipped without error.
                nativeAd.c?.onAdLoadFailed(nativeAd, error)
            }
            8 -> {
                val (layout, testSuiteActivity) = context as a_2 to params as TestSuiteActivity
                layout.c?.addView(layout.d)
                testSuiteActivity.container.addView(layout.c)
            }
            9 -> (context as com.ironsource.mediationsdk.testSuite.e.b).c.loadUrl("javascript:${params as String}")
            10 -> { // Shows the VPN state in both of the fragment's text views
                val (message, fragment) = context as String to params as LogFragment
                // With an empty message, the default becomes the formatted ready text; any other
                // message is shown as is.
                val totalLabelDefault = if (message.isEmpty()) String.format(fragment.getString(R.string.message_s_is_ready), fragment.getString(R.string.ssh)) else message
                val isExtra = message.equals(fragment.getString(R.string.state_connected), ignoreCase = true)
                val totalLabelTxt = if (isExtra) fragment.getString(R.string.state_connected) else ""
                // For example, "exit" or "FAIL" gives the disconnected text, which then replaces
                // the default in both views; a message matching the connected text, ignoring case,
                // shows the connected text; any other message leaves the default shown.
                val secTotalLabelTxt = if (message == fragment.getString(R.string.error) || listOf("finished", "fail", "exit", "disconnected").any { message.equals(it, ignoreCase = true) }) fragment.getString(R.string.state_disconnected) else totalLabelTxt
                fragment.headerText?.apply { text = totalLabelDefault; if (secTotalLabelTxt.isNotEmpty()) text = secTotalLabelTxt }
                fragment.totalLabel?.apply { text = totalLabelDefault; if (secTotalLabelTxt.isNotEmpty()) text = secTotalLabelTxt }
            }
            11 -> { // Fails the call with a timeout unless it already completed
                val (call, pending) = context as ConnectCall to params as ConnectState
                // Locking pending makes the completed check and the timedOut flag one atomic step
                // against other code that locks the same object, so a connect that completes
                // concurrently is not also failed.
                synchronized(pending) {
                    if (!pending.completed) {
                        pending.timedOut = true
                        call.fail(SocketTimeoutException("The connect timeout expired"))
                    }
                }
            }
            12 -> (context as de.blinkt.openvpn.a).h(params as Context, 5)
            13 -> {
                val (vpnService, msg) = context as OpenVPNService to params as String
                // Cancelling the previous toast and storing the new one in v means only the latest
                // message stays on screen.
                vpnService.v?.cancel()
                val profile = vpnService.h
                // Falls back to the prefix "OpenVPN" when h is null, giving for example "OpenVPN -
                // msg".
                val netstatusTicker = if (profile != null) profile.d else "OpenVPN"
                val toastText = "$netstatusTicker - $msg"
                vpnService.v = Toast.makeText(vpnService.baseContext, toastText, Toast.LENGTH_SHORT).also { it.show() }
            }
            14 -> {
                val (openVPNThreadv3, pastMessages) = context as OpenVPNThreadv3 to params as String
                // The trailing newline ends the single line sent through post_cc_msg.
                openVPNThreadv3.post_cc_msg("CR_RESPONSE,$pastMessages\n")
            }
            else -> {
                // This branch also catches any code outside 0 to 14, so a stray code throws
                // ClassCastException unless context is an OpenVPNThreadv3.
                OpenVPNThreadv3.f(context as OpenVPNThreadv3, params as OpenVpnEvent)
                // Default handler for 15 (OpenVPNThreadv3.f) method call
            }
        }
    }
}
