package unnamed

/** Content committed by a keyboard: impl is its InputContentImpl. */
interface ContentPayload {
    val impl: Any?
}
