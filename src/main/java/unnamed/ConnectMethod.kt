package unnamed

/** Parts of the connection method names (R.array.method_all): 1 the direct method, 3 proxy, 4 payload. */
fun getConnectMethod(kind: Int): String = when (kind) {
    1 -> "Direct"
    3 -> "Proxy"
    4 -> "Payload"
    else -> ""
}
