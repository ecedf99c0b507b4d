package com.welrovio.openssh.aidl

import com.welrovio.openssh.OpenSSHService

/** OpenSSHService's binder: call 1 hands the service its stop command. */
class OpenSSHServiceBinder(@JvmField val service: OpenSSHService) : IOpenSSHServiceInternal.Stub()
