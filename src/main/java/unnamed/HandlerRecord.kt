package unnamed

/** A party that SshTransport tells when the connection fails. */
class HandlerRecord(@JvmField val handler: SshTransport.Handler)
