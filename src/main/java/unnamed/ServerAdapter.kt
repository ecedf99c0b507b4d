package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textview.MaterialTextView
import com.welrovio.anjvpn.presentation.CustomActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Rows of CustomActivity's server list. Each row with an address is pinged once when first shown;
 * results[i] holds its latency text and colour. A tap edits the server, a long press hands the
 * position to [rowAction]; with no servers the single placeholder row opens the add dialog.
 */
class ServerAdapter(
    val context: CustomActivity,
    private val ports: List<Pair<String, Int>>,
    private val icons: IntArray,
    private val names: Array<String>,
    private val info: Array<String>,
    private val rowAction: CustomActivityFunction
) : BaseAdapter() {

    val results = arrayOfNulls<Pair<String, Int>>(names.size)

    override fun getCount() = names.size

    override fun getItem(position: Int) = names[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val binding = ItemServerBinding.bind(convertView ?: LayoutInflater.from(context).inflate(R.layout.item_server, parent, false))
        binding.ivFlag.setImageResource(icons[position])
        binding.tvName.text = names[position]
        binding.tvInfo.text = info[position]
        binding.tvPing.tag = position
        val (host, port) = ports[position]
        if (results[position] == null && host.isNotEmpty()) {
            results[position] = Pair("", Color.GRAY)
            val latencyView = binding.tvPing
            context.lifecycleScope.launch(Dispatchers.IO) { pingHostTask(host, port, this@ServerAdapter, position, latencyView) }
        }
        updateLatencyView(this, position, binding.tvPing)
        binding.root.setOnClickListener { context.showServerDialog(if (context.servers.isEmpty()) -1 else position) }
        binding.root.setOnLongClickListener { if (context.servers.isNotEmpty()) rowAction(position); true }
        return binding.root
    }

    /** Forgets every latency, so the rows are pinged again as they are shown. */
    fun refresh() {
        results.fill(null)
        notifyDataSetChanged()
    }
}

/** Shows results[index] in latencyView unless the view now shows another row. */
fun updateLatencyView(adapter: ServerAdapter, index: Int, latencyView: MaterialTextView) {
    if (latencyView.tag != index) return
    val result = adapter.results[index]
    latencyView.text = result?.first.orEmpty()
    result?.let { latencyView.setTextColor(it.second) }
}
