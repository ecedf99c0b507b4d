package unnamed

import com.github.mikephil.charting.charts.LineChart

/** Row holder of TrafficGraphAdapter. */
class ChartViewHolder {
    lateinit var chart: LineChart
}
