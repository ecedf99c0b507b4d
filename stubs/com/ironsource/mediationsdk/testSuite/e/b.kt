// Stand-in for the IronSource test suite (library-internal, obfuscated): c web view, f flag,
// nested b JS bridge told when the UI is ready.
package com.ironsource.mediationsdk.testSuite.e

import android.webkit.WebView

class b(val c: WebView) {
    var f = false

    class b {
        fun onUIReady() {}
    }
}
