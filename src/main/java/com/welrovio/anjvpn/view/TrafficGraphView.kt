package com.welrovio.anjvpn.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView
import com.welrovio.vpn_status.VpnStatus
import java.util.LinkedList
import unnamed.TetherStatusListener
import unnamed.TrafficGraphAdapter
import unnamed.TrafficSample

/**
 * The log screen's traffic graph (in log_layout's options box): TrafficGraphAdapter's three charts
 * (recent, per minute, per hour), redrawn on every byte count while shown.
 */
class TrafficGraphView(context: Context, attrs: AttributeSet?) : ListView(context, attrs), TetherStatusListener {
    private val graphAdapter = TrafficGraphAdapter(context, LinkedList(List(3) { TrafficSample(0, 0, 0) }))

    init {
        adapter = graphAdapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        VpnStatus.addTetherStatusListener(this)
    }

    override fun onDetachedFromWindow() {
        VpnStatus.removeTetherStatusListener(this)
        super.onDetachedFromWindow()
    }

    override fun updateTetherStatus(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        post { graphAdapter.notifyDataSetChanged() }
    }
}
