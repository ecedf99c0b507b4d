package unnamed

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Locale

/** X labels of TrafficGraphAdapter (x is tenths of a second): row 0 in seconds, 1 in minutes, 2 in hours. */
class TimeAxisFormatter(private val position: Int, axis: XAxis) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = when (position) {
        0 -> String.format(Locale.getDefault(), "%.0f s", value / 10)
        1 -> String.format(Locale.getDefault(), "%.0f m", value / 600)
        else -> String.format(Locale.getDefault(), "%.1f h", value / 36000)
    }
}
