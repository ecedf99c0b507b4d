// Stand-in for Firebase Performance (library-internal, obfuscated): e(builder, state) logs a metric.
package com.google.firebase.perf.transport

import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.PerfMetric

class TransportManager {
    fun e(metric: PerfMetric.Builder, state: ApplicationProcessState) {}
}
