/*
 * Adapts a two-argument block to kotlinx launch. The block runs inside the new coroutine and
 * receives the scope and a handle that resumes it with its raw value as a success.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** kotlinx `launch` for a block written as a (scope, continuation) function; mask 1 = default context. */
object CoroutineLauncher {
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: BinaryFunction, mask: Int): Job =
        scope.launch(if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context) {
            // A result other than COROUTINE_SUSPENDED ends the coroutine at once; otherwise it
            // waits for the handle.
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                block(this, ContinuationHandle { continuation.resumeWith(Result.success(it)) })
            }
        }
}
