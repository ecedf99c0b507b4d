// Stand-in for Google datatransport persistence (library-internal, obfuscated): EventStore
// u() (clean up) and F() (active contexts); ClientHealthMetricsStore a() (reset), d() (load).
package com.google.android.datatransport.runtime.scheduling.persistence

import com.google.android.datatransport.runtime.TransportContext

interface EventStore {
    fun u(): Any?
    fun F(): Iterable<TransportContext>
}

interface ClientHealthMetricsStore {
    fun a()
    fun d(): Any?
}
