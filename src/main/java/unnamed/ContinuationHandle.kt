package unnamed

/** The continuation the app's suspend blocks resume with their result (kotlin's Continuation, raw result). */
fun interface ContinuationHandle {
    fun resumeWith(result: Any?)
}
