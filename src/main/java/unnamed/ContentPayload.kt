package unnamed

/** Content committed by a keyboard: impl is its InputContentInfoCompat. */
interface ContentPayload {
    val impl: Any?
}
