package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A suspend block written as a continuation (kotlin's SuspendLambda): create() binds a fresh copy to
 * the caller's continuation, invokeSuspend() runs the body, and its result resumes the caller.
 */
abstract class SuspendLambdaBase(val arity: Int, private val completion: ContinuationHandle?) : ContinuationHandle {
    open fun create(value: Any?, completion: ContinuationHandle): ContinuationHandle =
        throw UnsupportedOperationException("create(Any?, Continuation) has not been overridden")

    abstract fun invokeSuspend(value: Any?): Any?

    override fun resumeWith(result: Any?) {
        val outcome = invokeSuspend(result)
        if (outcome !== COROUTINE_SUSPENDED) completion?.resumeWith(outcome)
    }
}
