// Stand-in for Google datatransport job scheduling (library-internal, obfuscated): Uploader.i
// (client health metrics store), WorkInitializer.b (event store) and .c (work scheduler).
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore

fun interface WorkScheduler {
    fun a(context: TransportContext, attempt: Int)
}

class Uploader(val i: ClientHealthMetricsStore)

class WorkInitializer(val b: EventStore, val c: WorkScheduler)
