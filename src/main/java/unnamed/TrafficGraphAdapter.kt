/*
 * Supplies list rows that each draw a line chart of download and upload rates from the traffic
 * history in VpnStatus, and the row position picks the time scale. Position 2 uses hourly samples
 * with no age limit, 1 a copy of the minute samples from the last 5 hours, and any other position
 * the recent 2-second samples from the last 5 minutes. Counter changes between samples become
 * per-second rates. Zero points mark gaps and the time since the last sample. Until three points
 * exist the chart shows a waiting message.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBindings
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.welrovio.anjvpn.util.AppUtil
import com.welrovio.vpn_status.VpnStatus
import java.util.LinkedList

class TrafficGraphAdapter(
    private val mContext: Context,
    list: LinkedList<TrafficSample>
) : ArrayAdapter<TrafficSample>(mContext, 0, list) {
    private val useDarkTheme = false

    /**
     * A recycled row reuses the chart kept in its tag, so every chart setting below is applied
     * again on each call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ChartViewHolder
        val view: View
        if (convertView == null) {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.graph_item, parent, false)
            val chart = ViewBindings.findChildViewById<LineChart>(itemView, R.id.chart)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.chart)
                )
            holder = ChartViewHolder()
            holder.chart = chart
            view = itemView as RelativeLayout
            view.setTag(holder)
        } else {
            view = convertView
            holder = convertView.getTag() as ChartViewHolder
        }
        holder.chart.description.isEnabled = false
        holder.chart.setDrawGridBackground(false)
        val xa = holder.chart.xAxis
        xa.position = XAxis.XAxisPosition.BOTTOM
        xa.setDrawGridLines(false)
        xa.setDrawAxisLine(true)
        xa.valueFormatter = TimeAxisFormatter(position, xa)
        xa.labelCount = 5
        xa.textColor = AppUtil.getThemeColor(mContext, android.R.attr.textColorPrimary)
        val axisLeft = holder.chart.axisLeft
        axisLeft.labelCount = 4
        axisLeft.valueFormatter = TrafficValueFormatter(this, mContext.resources)
        val aRight = holder.chart.axisRight
        aRight.isEnabled = false
        val values1: LinkedList<Entry>
        val values2: LinkedList<Entry>
        var samples: LinkedList<TrafficSample>
        val bucket: Long
        val age: Long
        if (position == 2) {
            samples = VpnStatus.trafficHistory.hourlySamples
            bucket = 3600000
            age = 0
        } else if (position == 1) {
            val history = VpnStatus.trafficHistory
            // The minute list is copied while the history's lock is held, so the loop runs over a
            // snapshot. The other two lists are iterated directly.
            samples = synchronized(history) {
                LinkedList(history.minuteSamples)
            }
            bucket = 60000
            age = 18000000
        } else {
            samples = VpnStatus.trafficHistory.recentSamples
            bucket = 2000
            age = 300000
        }
        // An empty history gets one zero sample stamped now. That gives a single point, so the
        // chart is later left without data.
        if (samples.size == 0) {
            samples = LinkedList()
            samples.add(TrafficSample(0, 0, System.currentTimeMillis()))
        }
        values1 = LinkedList()
        values2 = LinkedList()
        val now: Long = System.currentTimeMillis()
        var baseT: Long = 0
        var baseTd: Long = 0
        var baseTu: Long = 0
        var lastT: Long = 0
        var previous: TrafficSample?
        for (ts in samples) {
            // Samples older than age are skipped. Age 0, used for hourly samples, keeps every
            // sample.
            if (age != 0L && now - ts.timestamp > age) continue
            if (baseT == 0L) {
                // The base is taken once, from the head of the list rather than the first kept
                // sample. Time offsets and the first delta are therefore measured from the oldest
                // sample even when age filtered it out.
                previous = samples.peek()
                if (previous != null) {
                    baseT = previous.timestamp
                    baseTd = previous.download
                    baseTu = previous.upload
                }
            }
            // X values are tenths of a second after baseT. For example, a sample 5,000 ms after
            // the base lands at 50.
            val timeDiff: Float = (ts.timestamp - baseT) / 100.0f
            val download: Float = (ts.download - baseTd).toFloat()
            // baseTd and baseTu then follow the previous sample, so each later point is the change
            // since the prior sample, not since the base.
            baseTd = ts.download
            val upload = (ts.upload - baseTu).toFloat()
            baseTu = ts.upload
            // change divided by the bucket length in whole seconds
            var rate_d = (download / (bucket / 1000))
            var rate_u = (upload / (bucket / 1000))
            // When kept samples are more than two buckets apart, one zero point goes a bucket
            // after the previous sample and one a bucket before the current sample. For minute
            // buckets with lastT at base+60,000 and the sample at base+300,000, zeros land at
            // 1,200 and 2,400, then the point at 3,000.
            if (lastT > 0 && ts.timestamp - lastT > 2 * bucket) {
                // insert zero points to mark a gap between samples
                val time: Float = (lastT - baseT + bucket) / 100.0f
                values1.add(Entry(time, 0f))
                values2.add(Entry(time, 0f))
                val time2: Float = timeDiff - bucket / 100.0f
                values1.add(Entry(time2, 0f))
                values2.add(Entry(time2, 0f))
            }
            lastT = ts.timestamp

            values1.add(Entry(timeDiff, rate_d))
            values2.add(Entry(timeDiff, rate_u))
        }

        if (lastT < now - bucket && now - lastT > 2 * bucket * 1000) {
            val time: Float = (bucket * 1000 + (lastT - baseT)) / 100.0f
            values1.add(Entry(time, 0f))
            values2.add(Entry(time, 0f))
        }
        // If the last sample is more than a bucket old, a zero point at the current time ends the
        // line at zero. The division by 100 is done on Long before the conversion.
        if (lastT < now - bucket) {
            val time: Float = ((now - baseT) / 100).toFloat()
            values1.add(Entry(time, 0f))
            values2.add(Entry(time, 0f))
        }

        val sets = ArrayList<ILineDataSet?>()
        val dataSet1 = LineDataSet(values1, "download")
        val dataSet2 = LineDataSet(values2, "upload")

        // Night mode picks the separate night colour resources for both lines.
        val nightModeFlags: Int = mContext.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        val nightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES
        configureDataSet(
            dataSet1,
            if (nightMode)
                mContext.resources.getColor(R.color.downloadDev, mContext.theme)
            else
                mContext.resources.getColor(R.color.download, mContext.theme)
        )
        configureDataSet(
            dataSet2,
            if (nightMode)
                mContext.resources.getColor(R.color.uploadDev, mContext.theme)
            else
                mContext.resources.getColor(R.color.upload, mContext.theme)
        )
        sets.add(dataSet1)
        sets.add(dataSet2)

        val d = LineData(sets)

        axisLeft.axisMinimum = 0f

        axisLeft.labelCount = 4
        axisLeft.textColor = AppUtil.getThemeColor(mContext, android.R.attr.textColorPrimary)

        val set1 = d.getDataSetByIndex(0)
        // Checking only the download set is enough, because every entry above is added to both
        // sets in pairs, so their counts always match.
        if (set1.entryCount < 3) {
            //insufficient data for drawing sensible graphs...
            holder.chart.data = null
        } else {
            holder.chart.data = d
        }
        // This text is what the chart shows while its data is null.
        holder.chart.setNoDataText(mContext.resources.getString(R.string.waiting_for_traffic))
        holder.chart.invalidate()
        holder.chart.setBackgroundColor(AppUtil.getThemeColor(mContext, android.R.attr.colorBackground))
        val legend = holder.chart.legend
        legend?.isEnabled = false
        holder.chart.setPinchZoom(false)
        return view
    }

    companion object {
        /**
         * Applies the shared line style: one colour for line and fill, a fill alpha of 128 out of
         * 255, smoothed cubic curves, and no point circles or value labels.
         */
        fun configureDataSet(dataSet: LineDataSet, color: Int) {
            dataSet.lineWidth = 2f
            dataSet.circleRadius = 1f
            dataSet.setDrawCircles(false)
            dataSet.setDrawFilled(true)
            dataSet.fillAlpha = 128
            dataSet.fillColor = color
            dataSet.color = color
            dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
            dataSet.setDrawValues(false)
        }
    }
}
