// Stand-in for the InMobi unified-id service (obfuscated internals used by non-app dispatch cases).
package com.inmobi.unifiedId

interface InMobiUnifiedIdInterface

class InMobiUserDataModel

object InMobiUnifiedIdService {
    fun a(model: InMobiUserDataModel) {}
    fun b(callback: InMobiUnifiedIdInterface) {}
}
