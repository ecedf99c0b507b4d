// Stand-in for the IronSource test suite (library-internal, obfuscated): a JS bridge told when
// the UI is ready.
package com.ironsource.mediationsdk.testSuite.c

class a {
    fun onUIReady() {}
}
