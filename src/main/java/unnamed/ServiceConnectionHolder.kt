package unnamed

import com.welrovio.openssh.OpenSSHService

/** Holds the OpenSSHService whose SSH client PayloadRunnable case 12 disconnects off the main thread. */
class ServiceConnectionHolder(@JvmField val service: OpenSSHService)
