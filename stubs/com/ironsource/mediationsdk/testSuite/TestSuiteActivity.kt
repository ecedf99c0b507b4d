// Stand-in for the IronSource test suite (library-internal): the activity's container and the
// obfuscated layout holder a_2 (a activity ref, c container, d web view).
package com.ironsource.mediationsdk.testSuite

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

class TestSuiteActivity : Activity() {
    lateinit var container: ViewGroup
}

class a_2(val a: WeakReference<TestSuiteActivity>) {
    var c: ViewGroup? = null
    var d: View? = null
}
