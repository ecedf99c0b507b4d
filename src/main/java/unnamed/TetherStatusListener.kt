package unnamed

/** Told of every byte count by VpnStatus: running totals in and out, then the change since the last count. */
interface TetherStatusListener {
    fun updateTetherStatus(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long)
}
