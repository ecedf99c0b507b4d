package unnamed

/** The address and port of a V2Ray server conf, read with Gson. */
class ConnectionConf(val address: String?, val port: Int)
