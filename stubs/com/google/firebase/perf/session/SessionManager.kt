// Stand-in for Firebase Performance (library-internal, obfuscated): only the names that the
// non-app cases of unnamed.DispatchRunnable call.
package com.google.firebase.perf.session

import android.content.Context

class PerfSession

class SessionManager {
    companion object {
        fun a(manager: SessionManager, context: Context, session: PerfSession) {}
    }
}
