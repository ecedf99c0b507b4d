/*
 * Adapts one wrapped target to many callback interfaces at once: each override casts target to the
 * type that callback expects and forwards the call to it, so an instance only works through the
 * interfaces that match what it wraps. The kind field is read only in execute and
 * releaseOutputBuffer, where it chooses among several target types for the same method. The other
 * overrides ignore kind, and apply ignores target too. The adapter keeps no state beyond its two
 * constructor values, and calling a method whose cast does not fit the target throws
 * ClassCastException.
 */
package unnamed

import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.inputmethod.InputContentInfo

import androidx.core.util.Consumer
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

import com.android.volley.Response
import com.android.volley.VolleyError
import com.applovin.exoplayer2.e.a_2
import com.applovin.exoplayer2.i.c_2
import com.applovin.exoplayer2.i.d_2
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenuItem
import com.welrovio.anjvpn.presentation.GamesListActivity
import com.v2ray.ang.service.AuthService

// Forwards each callback to the wrapped target; kind selects the variant where one interface is served for several targets.
public class CallbackAdapter(
    val target: Any?,
    val kind: Int,
) : a_2.d, com.applovin.exoplayer2.c.i.a, com.applovin.exoplayer2.m.m.b.a, SynchronizationGuard.CriticalSection<Any?>, ViewCommand, CanvasCompat.CanvasOperation, SuccessContinuation<Any?, Any?>, Transformer<Any?, Any?>, OnMenuItemClickListener<PowerMenuItem>, Response.ErrorListener, Consumer<Any?> {
    /**
     * Returns false and changes nothing unless interactable is set. Otherwise it requests a new
     * state and returns true.
     */
    override fun perform(view: View?): Boolean {
        val handleView = target as BottomSheetDragHandleView
        if (!handleView.interactable) {
            return false
        }
        val behavior: BottomSheetBehavior<*> = handleView.bottomSheetBehavior
        // Half-expansion is used only when the behavior is not fit-to-contents; for example, a
        // collapsed sheet with isFitToContents false moves to STATE_HALF_EXPANDED, and with it
        // true moves to STATE_EXPANDED.
        val halfExpandable = !behavior.isFitToContents
        val state = behavior.state
        // Collapsed goes up, expanded goes down, anything else follows the last direction
        val newState = if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            // From collapsed, the target is half-expanded when half-expandable and expanded otherwise.
            if (halfExpandable) BottomSheetBehavior.STATE_HALF_EXPANDED else BottomSheetBehavior.STATE_EXPANDED
        } else if (state != BottomSheetBehavior.STATE_EXPANDED) {
            // Any other state goes to expanded or collapsed, chosen by clickToExpand.
            if (handleView.clickToExpand) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        } else {
            // From expanded, the target is half-expanded when half-expandable and collapsed otherwise.
            if (halfExpandable) BottomSheetBehavior.STATE_HALF_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        }
        behavior.state = newState
        return true
    }
    /**
     * Encodes the session event to a String with the shared encoder and returns its UTF-8 bytes;
     * any input that is not a SessionEvent fails the cast.
     */
    override fun apply(value: Any?): Any? {
        val event = value as SessionEvent
        val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
        return encoded.toByteArray(Charsets.UTF_8)
    }
    /**
     * Passes the value to the wrapped function and discards whatever it returns.
     */
    override fun accept(value: Any?) {
        (target as UnaryFunction).invoke(value)
    }
    /**
     * Draws the wrapped layout onto the canvas supplied by the canvas operation.
     */
    override fun run(canvas: Canvas) {
        (target as MaskableFrameLayout).draw(canvas)
    }
    /**
     * Position 0 opens a messaging link, position 1 opens an email draft with a prefilled request
     * template, and any other position opens nothing; in each case the menu is then dismissed.
     */
    override fun onItemClick(position: Int, item: PowerMenuItem?) {
        val activity = target as GamesListActivity
        if (position != 0) {
            if (position == 1) {
                activity.startActivity(
                    Intent("android.intent.action.VIEW")
                        .setData(Uri.parse("mailto:contact@mail.example?subject=Request for Gaming Apps&body=Please fill out:%0A%0A1. App name: %0A2. Package name: %0A3. Play Store link: "))
                )
            }
        } else {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, which sends control to the web fallback in the catch; if the package
                // is installed but disabled, neither link is opened.
                val applicationInfo = activity.packageManager.getApplicationInfo("com.facebook.orca", 0)
                if (applicationInfo.enabled) {
                    activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://m.me/ExamplePage")))
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/ExamplePage")))
            }
        }
        // Nothing is dismissed when powerMenu is null.
        activity.powerMenu?.dismiss()
    }
    override fun execute(): Any? {
        // Kind 5 returns the event store's u() result, kind 6 calls a() on the uploader's i and
        // returns null, kind 7 returns the metrics store's d() result, and every other kind treats
        // target as a WorkInitializer.
        when (kind) {
            5 -> return (target as EventStore).u()
            6 -> {
                (target as Uploader).i.a()
                return null
            }
            7 -> return (target as ClientHealthMetricsStore).d()
            else -> {
                val initializer = target as WorkInitializer
                // Calls c.a with each transport context from b.F() and the value 1; an empty
                // collection makes this a no-op that still returns null.
                for (context in initializer.b.F() as Iterable<TransportContext>) {
                    initializer.c.a(context, 1)
                }
                return null
            }
        }
    }
    /**
     * Every Volley error ends authentication through finishAuth(true), and the error itself is
     * never inspected.
     */
    override fun onErrorResponse(error: VolleyError?) {
        (target as AuthService).finishAuth(true)
    }

    /**
     * Turns the input-method content held in payload into a ContentInfoCompat and offers it to the
     * target view, returning false if the read-permission request throws.
     */
    fun performReceiveContent(
        payload: ContentPayload,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val view = target as View
        val sdkInt = Build.VERSION.SDK_INT
        var extras = opts
        // Pass the raw InputContentInfo along when read permission was requested
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (payload.impl as InputContentInfoCompat).requestPermission()
            } catch (e: Exception) {
                // A failed permission request rejects the content before the view sees it.
                return false
            }
            val info = (payload.impl as InputContentInfoCompat).unwrap() as InputContentInfo
            // The bundle is copied, or created when opts is null, so adding the info never changes
            // the caller's opts.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        val source = payload.impl as InputContentInfoCompat
        // The clip carries one item built from the content URI and uses the payload's description.
        val clip = ClipData(source.getDescription(), ClipData.Item(source.getContentUri()))
        // ContentInfoCompat.Builder uses the platform builder on API 31 and above and its compat
        // one below; the input method is the source.
        val builder = ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        builder.setLinkUri(source.getLinkUri())
        // extras is still the caller's opts, and may be null, when the permission branch was
        // skipped.
        builder.setExtras(extras)
        // Returns true only when ViewCompat.performReceiveContent gives back null.
        return ViewCompat.performReceiveContent(view, builder.build()) == null
    }

    override fun onDefaultDisplayChanged(display: Display?) {
        // Forwards the new default display to the static helper together with the wrapped target.
        com.applovin.exoplayer2.m.m.a(target as com.applovin.exoplayer2.m.m, display)
    }
    override fun releaseOutputBuffer(buffer: com.applovin.exoplayer2.c.i?) {
        // Kind 2 passes target and buffer to the static c_2.a; any other kind calls a on target as
        // d_2. In both cases buffer must be a k.
        when(kind) {
            2 -> c_2.a(target as c_2, buffer as com.applovin.exoplayer2.i.k)
            else -> (target as d_2).a(buffer as com.applovin.exoplayer2.i.k)
        }
    }
    override fun then(result: Any?): Task<Any?> {
        // Ignores the incoming result and returns an already completed task that holds the wrapped
        // fetch response.
        return Tasks.forResult<Any?>(target as ConfigFetchHandler.FetchResponse)
    }
    override fun timeUsToTargetTime(timeUs: Long): Long {
        // Maps the time in microseconds through the wrapped target's a.
        return (target as com.applovin.exoplayer2.e.p).a(timeUs)
    }

}
