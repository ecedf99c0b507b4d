/*
 * Runs one of several small actions chosen by an integer code, using three untyped values that
 * each branch casts to the types it expects. The four constructor values are never changed, and
 * run reads them only when it is called, so a code paired with the wrong objects fails at that
 * point with a cast exception. Many branches pass the three values straight to a single static
 * call. Others load emoji metadata on a given executor, wrap a performance metric before handing
 * it to TransportManager, write traffic text into screens, or show a popup background. Any code
 * outside 0 to 21 re-registers device-state receivers on an OpenVPNService.
 */
package unnamed

import android.content.Context
import android.content.IntentFilter
import android.graphics.Canvas
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import com.google.android.gms.common.util.BiConsumer
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.PerfMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.welrovio.anjvpn.presentation.HomeActivity
import com.welrovio.anjvpn.presentation.TetherActivity
import com.welrovio.anjvpn.presentation.log.LogFragment
import com.welrovio.vpn_status.VpnStatus
import com.skydoves.powermenu.AbstractPowerMenu
import de.blinkt.openvpn.core.OpenVPNService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import org.json.JSONObject

/**
 * type picks the branch in run, and target, first and second are stored as Any? and cast only
 * there, so a caller must pair each code with the objects that branch expects.
 */
class DispatchRunnable(
    val type: Int,
    val target: Any?,
    val first: Any?,
    val second: Any?
) : Runnable {

    /**
     * target is the service, first is the previously registered receiver or null, and second is
     * the new receiver that ends up stored in service.m.
     */
    private fun registerReceivers() {
        val service = target as OpenVPNService
        val previous = first as DeviceStateReceiver?
        val receiver = second as DeviceStateReceiver
        // A non-null previous receiver goes to service.Y3 before any new registration starts, so
        // that call always comes first.
        if (previous != null) {
            service.Y3(previous)
        }
        // The whole registration sequence holds the service's monitor, so other code that locks
        // the same service cannot interleave with it.
        synchronized(service) {
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            filter.addAction("android.intent.action.SCREEN_OFF")
            filter.addAction("android.intent.action.SCREEN_ON")
            // attach runs before registerReceiver, so the receiver already has the service when it
            // is registered for broadcasts.
            receiver.attach(service)
            service.registerReceiver(receiver, filter)
            VpnStatus.addListener(receiver)
            // This second filter uses its own action and is registered through
            // LocalBroadcastManager, so only broadcasts sent inside the app process reach
            // service.z.
            val stopFilter = IntentFilter()
            stopFilter.addAction("::stopTunnelService")
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).registerReceiver(service.z, stopFilter)
        }
        // m is assigned after the lock is released, not inside it.
        service.m = receiver
    }

    override fun run() {
        when (type) {
            // If no default config can be built from loadParams.context, an exception is thrown.
            // That exception, and any Throwable from load, reaches the catch block, which reports
            // it through onFailed and shuts the executor down.
            0 -> {
                val loadParams = target as BackgroundDefaultLoader

                val mlr = first as EmojiCompat.MetadataRepoLoaderCallback
                val executor = second as ThreadPoolExecutor
                try {
                    val result = DefaultEmojiCompatConfig.create(loadParams.context)
                        ?: throw RuntimeException(
                            "EmojiCompat font provider not available on this device."
                        )
                    val loader = result.metadataRepoLoader
                    // The executor is assigned while holding loader.lock, so code locking the same
                    // object sees it set.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    // load receives mlr wrapped together with the executor in an
                    // ExecutorShutdownCallback, not mlr itself.
                    loader.load(ExecutorShutdownCallback(mlr, executor))
                } catch (t: Throwable) {
                    mlr.onFailed(t)
                    executor.shutdown()
                }
            }
            // Branches 1 to 5 and 10 to 17, except 13, have no logic of their own. They cast
            // target, first and second and pass them in that order as the three arguments of one
            // static call.
            1 -> {
                com.applovin.exoplayer2.b.g.a.f(
                    target as com.applovin.exoplayer2.b.g.a,
                    first as com.applovin.exoplayer2.v,
                    second as com.applovin.exoplayer2.c.h
                )
            }
            2 -> {
                com.applovin.exoplayer2.d.g.a.a(
                    target as com.applovin.exoplayer2.d.g.a,
                    first as com.applovin.exoplayer2.d.g,
                    second as Exception
                )
            }
            3 -> {
                com.applovin.exoplayer2.h.q.a.c(
                    target as com.applovin.exoplayer2.h.q.a,
                    first as com.applovin.exoplayer2.h.q,
                    second as com.applovin.exoplayer2.h.m
                )
            }
            4 -> {
                com.applovin.exoplayer2.m.n.a.c(
                    target as com.applovin.exoplayer2.m.n.a,
                    first as com.applovin.exoplayer2.v,
                    second as com.applovin.exoplayer2.c.h
                )
            }
            5 -> {
                SessionManager.a(
                    target as SessionManager,
                    first as Context,
                    second as PerfSession
                )
            }
            // Branches 6, 7 and 8 share one sequence. Each creates a builder with PerfMetric.U,
            // calls r on it, puts the metric into builder.d, and passes the builder and the
            // process state to transportManager.e. The only difference is the setter: Q for a
            // trace, R for a network request and P for a gauge.
            6 -> {
                val transportManager = target as TransportManager
                val trace = first as TraceMetric
                val state = second as ApplicationProcessState
                val builder = PerfMetric.U()
                builder.r()
                PerfMetric.Q(builder.d as PerfMetric, trace)
                transportManager.e(builder, state)
            }
            7 -> {
                val transportManager = target as TransportManager
                val request = first as NetworkRequestMetric
                val state = second as ApplicationProcessState
                val builder = PerfMetric.U()
                builder.r()
                PerfMetric.R(builder.d as PerfMetric, request)
                transportManager.e(builder, state)
            }
            8 -> {
                val transportManager = target as TransportManager
                val gauge = first as GaugeMetric
                val state = second as ApplicationProcessState
                val builder = PerfMetric.U()
                builder.r()
                PerfMetric.P(builder.d as PerfMetric, gauge)
                transportManager.e(builder, state)
            }
            // Generic type arguments are erased at run time, so a BiConsumer with other type
            // arguments passes this cast and fails only later, when accept uses the values. The
            // function-type cast in branch 10 is erased the same way.
            9 -> {
                (target as BiConsumer<String, ConfigContainer>).accept(
                    first as String,
                    second as ConfigContainer
                )
            }
            10 -> {
                com.inmobi.ads.controllers.a.a(
                    target as com.inmobi.ads.controllers.a,
                    first as () -> Any?,
                    second as UnaryFunction
                )
            }
            11 -> {
                com.inmobi.ads.controllers.e.x(
                    target as com.inmobi.ads.controllers.a,
                    first as com.inmobi.ads.controllers.e,
                    second as InMobiAdRequestStatus
                )
            }
            12 -> {
                com.inmobi.media.cc.b(
                    target as com.inmobi.media.d,
                    first as AdConfig,
                    second as com.inmobi.media.dc
                )
            }
            // Unlike the plain forwarding branches, the callback is both the receiver of a and its
            // third argument.
            13 -> {
                val source = target as com.inmobi.media.d2
                val handler = first as Handler
                val callback = second as com.inmobi.media.f2.b
                callback.a(source, handler, callback)
            }
            14 -> {
                com.inmobi.media.i7.a(
                    target as com.inmobi.media.i7,
                    first as com.inmobi.media.q7,
                    second as ViewGroup
                )
            }
            15 -> {
                com.inmobi.media.n5.a(
                    target as com.inmobi.media.n5,
                    first as com.inmobi.media.w9,
                    second as Context
                )
            }
            16 -> {
                com.inmobi.media.rb.b(
                    target as InMobiUnifiedIdInterface,
                    first as JSONObject,
                    second as Error
                )
            }
            17 -> {
                com.inmobi.media.v1.a(
                    target as View,
                    first as Canvas,
                    second as CountDownLatch
                )
            }
            // The two strings are joined with " - ", so "1.2 MB" and "300 KB" display as "1.2 MB -
            // 300 KB".
            18 -> {
                val homeActivity = target as HomeActivity
                val bytesIn = first as String
                val bytesOut = second as String
                val tvNetStat = homeActivity.tvNetStat
                tvNetStat.text = String.format("%s - %s", bytesIn, bytesOut)
            }
            19 -> {
                val tetherActivity = target as TetherActivity
                val totalDown = first as String
                val totalUp = second as String
                with(tetherActivity) {
                    viewBinding.tvTotalDown.text = totalDown
                    viewBinding.tvTotalUp.text = totalUp
                }
            }
            // Both labels are nullable and set with safe calls, so a fragment whose labels are
            // null ignores the update.
            20 -> {
                val logFragment = target as LogFragment
                val up = first as String
                val down = second as String
                with(logFragment) {
                    downloadLabel?.text = up
                    uploadLabel?.text = down
                }
            }
            // The background window is centred in the anchor's window with no offset, and
            // afterShow runs after that call returns.
            21 -> {
                val menu = target as AbstractPowerMenu<*, *>
                val anchor = first as View
                val afterShow = second as Runnable
                // The popup is shown only when menu.showBackground is set. afterShow runs in either case.
                if (menu.showBackground) {
                    menu.backgroundWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0)
                }
                afterShow.run()
            }
            else -> {
                registerReceivers()
            }
        }
    }
}
