package unnamed

/** Receives a tunnel engine's output, one line at a time. */
fun interface OnLineListener {
    fun onLine(line: String)
}
