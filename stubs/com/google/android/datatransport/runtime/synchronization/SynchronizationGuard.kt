// Stand-in for Google datatransport: a guard that runs a critical section.
package com.google.android.datatransport.runtime.synchronization

interface SynchronizationGuard {
    fun interface CriticalSection<T> {
        fun execute(): T
    }
}
