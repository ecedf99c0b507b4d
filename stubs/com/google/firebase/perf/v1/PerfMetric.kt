// Stand-in for Firebase Performance protos (library-internal, obfuscated): PerfMetric.U() gives a
// builder (r() copy-on-write, d the message); Q/R/P set its trace, network or gauge metric.
package com.google.firebase.perf.v1

class ApplicationProcessState

class GaugeMetric

class NetworkRequestMetric

class TraceMetric

class PerfMetric {
    class Builder {
        @JvmField var d: Any = PerfMetric()
        fun r() {}
    }

    companion object {
        fun U(): Builder = Builder()
        fun Q(metric: PerfMetric, trace: TraceMetric) {}
        fun R(metric: PerfMetric, request: NetworkRequestMetric) {}
        fun P(metric: PerfMetric, gauge: GaugeMetric) {}
    }
}
