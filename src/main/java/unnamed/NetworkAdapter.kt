/*
 * Feeds a list from three parallel arrays read at the same row position (icon resource, name, info
 * text) and wires each row to the hosting CustomActivity. The context must be a CustomActivity,
 * since getView casts it. When the activity's networks list is empty, a tap opens the dialog with
 * -1 and a long press does nothing.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.welrovio.anjvpn.presentation.CustomActivity

/** Rows of CustomActivity's network list: a tap edits the network, a long press removes it. */
class NetworkAdapter(
    private val context: Context,
    private val icons: IntArray,
    private val names: Array<String>,
    private val info: Array<String>
) : BaseAdapter() {

    override fun getCount() = names.size

    override fun getItem(position: Int) = names[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView is rebound instead of inflated again. icons and info must be at
        // least as long as names, because names sets the count and the other two are read at the
        // same position.
        val binding = ItemNetworkBinding.bind(convertView ?: LayoutInflater.from(context).inflate(R.layout.item_network, parent, false))
        binding.ivIcon.setImageResource(icons[position])
        binding.tvName.text = names[position]
        binding.tvInfo.text = info[position]
        val activity = context as CustomActivity
        binding.root.setOnClickListener { activity.showNetworkDialog(if (activity.networks.isEmpty()) -1 else position) }
        binding.root.setOnLongClickListener { if (activity.networks.isNotEmpty()) CustomActivityFunction(activity, 1)(position); true }
        return binding.root
    }
}
