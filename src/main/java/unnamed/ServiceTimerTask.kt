package unnamed

import com.welrovio.common.R
import com.welrovio.common.service.TimerService
import com.welrovio.hysteria.core.HysteriaHelper
import com.welrovio.vpn_status.VpnStatus
import java.util.TimerTask

/** TimerService's one-shot task (mode 0): the user's time is up, so the tunnel and the timer stop. */
class ServiceTimerTask(private val service: TimerService, private val mode: Int) : TimerTask() {
    override fun run() {
        VpnStatus.logInfo(service.getString(R.string.message_time_up))
        HysteriaHelper.sendStopBroadcast(service)
        service.stopSelf()
    }
}
