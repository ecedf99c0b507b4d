package unnamed

/** Whether a connect attempt completed or timed out (ActionRunnable 11 locks on it). */
class ConnectState {
    @JvmField
    var completed = false

    @JvmField
    var timedOut = false
}
