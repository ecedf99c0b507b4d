package unnamed

import android.content.res.Resources
import com.github.mikephil.charting.formatter.ValueFormatter
import com.welrovio.common.util.CoreAppUtil

/** Y labels of TrafficGraphAdapter: a rate in bytes per second shown as bits per second. */
class TrafficValueFormatter(adapter: TrafficGraphAdapter, private val res: Resources) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = CoreAppUtil.formatSize(value.toLong(), true, res) + "/s"
}
