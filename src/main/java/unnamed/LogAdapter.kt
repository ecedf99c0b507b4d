package unnamed

import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.welrovio.anjvpn.presentation.log.LogFragment
import com.welrovio.vpn_status.StatusUpdate
import com.welrovio.vpn_status.VpnStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The log screen's list: VpnStatus's log items up to [verbosity], each row a TextView with a time
 * prefix in [timeFormat] (0 time since the first line, 1 none, 2 date and time). Every message to
 * [handler] (new item, cleared log, 2 new time format, 3 new verbosity) rebuilds the rows.
 */
class LogAdapter(val fragment: LogFragment) : BaseAdapter(), VpnStatus.LogListener {
    var timeFormat = 1
    var verbosity = 4
    var items: List<StatusUpdate> = emptyList()
    val handler: Handler? = Handler(Looper.getMainLooper()) {
        items = VpnStatus.logItems().filter { it.level <= verbosity }
        notifyDataSetChanged()
        true
    }

    init {
        synchronized(VpnStatus::class.java) { VpnStatus.logListeners.add(this) }
        handler?.sendEmptyMessage(0)
    }

    override fun newLog(item: StatusUpdate?) {
        handler?.sendEmptyMessage(0)
    }

    fun formatLogLine(item: StatusUpdate?, format: Int): String = when {
        item == null || format == 1 -> ""
        format == 2 -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.US).format(Date(item.time))
        else -> DateUtils.formatElapsedTime((item.time - (items.firstOrNull()?.time ?: item.time)) / 1000) + " "
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView as? TextView ?: TextView(parent.context).apply { setPadding(16, 6, 16, 6) }
        val item = items[position]
        row.text = TextUtils.concat(formatLogLine(item, timeFormat), Html.fromHtml(item.getString(parent.context), Html.FROM_HTML_MODE_LEGACY))
        return row
    }
}
