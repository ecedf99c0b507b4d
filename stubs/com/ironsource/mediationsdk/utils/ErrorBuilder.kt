// Stand-in for the IronSource SDK: builds the init-failed error (code 508).
package com.ironsource.mediationsdk.utils

import com.ironsource.mediationsdk.logger.IronSourceError

object ErrorBuilder {
    fun buildInitFailedError(message: String, adUnit: String) = IronSourceError(508, "$adUnit: $message")
}
