/*
 * Each run reads this uid's byte counters and reports them relative to the first run's readings,
 * so totals start at zero.
 */
package unnamed

import android.net.TrafficStats
import android.os.Process
import com.welrovio.vpn_status.TrafficData
import com.welrovio.vpn_status.VpnStatus
import java.util.TimerTask

/** TrafficData's 2 s task: the app's bytes since the sampler started go to VpnStatus.updateByteCount. */
class TrafficSampler : TimerTask() {
    /**
     * -1 means no baseline yet; the first run sets both bases, so its first report is 0 in and 0
     * out.
     */
    private var baseIn = -1L
    private var baseOut = 0L

    override fun run() {
        // Negative counter values (unsupported) are clamped to 0.
        val rx = TrafficStats.getUidRxBytes(Process.myUid()).coerceAtLeast(0)
        val tx = TrafficStats.getUidTxBytes(Process.myUid()).coerceAtLeast(0)
        if (baseIn < 0) {
            baseIn = rx
            baseOut = tx
        }
        TrafficData.lastBytesIn = rx - baseIn
        TrafficData.lastBytesOut = tx - baseOut
        VpnStatus.updateByteCount(TrafficData.lastBytesIn, TrafficData.lastBytesOut)
    }
}
