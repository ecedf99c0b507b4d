// Stand-in for the InMobi SDK media internals (obfuscated): only the classes and static calls that
// the non-app cases of unnamed.ActionRunnable and unnamed.DispatchRunnable name.
package com.inmobi.media

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

class u1
class b8
class f
class d
class dc
class d2
class q7

class t1 { companion object { fun a(t: t1, u: u1) {} } }
class t5 { companion object { fun a(t: t5, b: b8) {} } }
class w9 { companion object { fun a(w: w9, url: String) {} } }
class x0 { companion object { fun b(f: f, url: String) {} } }
class za { companion object { fun b(url: String, params: Map<Any, Any>) {} } }
class cc { companion object { fun b(d: d, config: AdConfig, dc: dc) {} } }
class i7 { companion object { fun a(i: i7, q: q7, parent: ViewGroup) {} } }
class n5 { companion object { fun a(n: n5, w: w9, context: Context) {} } }
class rb { companion object { fun b(callback: InMobiUnifiedIdInterface, response: JSONObject, error: Error) {} } }
class v1 { companion object { fun a(view: View, canvas: Canvas, latch: CountDownLatch) {} } }

class f2 {
    interface b {
        fun a(source: d2, handler: Handler, callback: b)
    }
}
