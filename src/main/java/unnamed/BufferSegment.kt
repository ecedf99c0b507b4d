/*
 * A segment of a segmented channel, holding an element and a state for each of its SEGMENT_SIZE
 * cells side by side in one atomic array. When a waiter is cancelled, onCancellation finds the
 * cell and reads its state in a loop. A waiting state is swapped for an interrupted marker with
 * casState, then the element is cleared and the slot released. Cells that another party is
 * resuming are retried, while finished, buffered or closed cells are left alone. For a cancelled
 * send, the element goes to the channel's onUndeliveredElement handler.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext

class BufferSegment(
    id: Long, prev: BufferSegment?,
    @JvmField val channel: SegmentedChannel?, pointers: Int
) : SegmentBase(id, prev, pointers) {

    // Two entries per cell: the element at index * 2, its state at index * 2 + 1
    @JvmField
    val states = AtomicReferenceArray<Any?>(ChannelConstants.SEGMENT_SIZE * 2)

    override fun slotCount(): Int = ChannelConstants.SEGMENT_SIZE

    override fun onCancellation(index: Int, cause: CoroutineContext) {
        var index = index
        var update = false
        // An index at or above SEGMENT_SIZE marks a cancelled sender; subtracting maps it back to
        // the cell, so with a size of 32, index 35 becomes cell 3 with update true.
        if (index >= ChannelConstants.SEGMENT_SIZE) {
            update = true
            index -= ChannelConstants.SEGMENT_SIZE
        }
        // The element is read before the loop so it can still be handed to the undelivered-element
        // handler after the cell is cleared.
        val element = states[index * 2]
        while (true) {
            val state = getState(index)
            if (state is SuspendWaiter || state is ExpandBufferWaiter) {
                // If another thread changed the state first the CAS fails and the loop re-reads
                // the new state.
                if (casState(state, index,
                                if (update) {
                                    ChannelConstants.INTERRUPTED_SEND
                                } else {
                                    ChannelConstants.INTERRUPTED_RECEIVE
                                })) {
                    setStateLazy(index, null) // clean element
                    // Passing !update means only a cancelled receiver asks the channel to await
                    // buffer expansion for this cell.
                    releaseSlot(index, !update)
                    if (update) {
                        channel!!.onUndeliveredElement?.let { ServiceStarter.callCatching(it, element, null) }?.let {
                                MessageDialogUtil.handleException(cause, it) }
                    }
                    return
                }
            } else if (state === ChannelConstants.INTERRUPTED_SEND || state === ChannelConstants.INTERRUPTED_RECEIVE
            ) {
                // The cell already carries an interrupted marker, so only the element is cleared
                // and releaseSlot is not called again.
                setStateLazy(index, null) // clean element
                if (update) {
                    channel!!.onUndeliveredElement?.let { ServiceStarter.callCatching(it, element, null) }?.let {
                            MessageDialogUtil.handleException(cause, it) }
                }
                return
            } else if (state === ChannelConstants.RESUMING_BY_EXPAND_BUFFER || state === ChannelConstants.RESUMING_BY_RECEIVER
            ) {
                // Another party is resuming this cell; spin until it reaches a settled state.
                continue
            } else if (state === ChannelConstants.DONE_RECEIVE || state === ChannelConstants.BUFFERED
            ) {
                return
            } else if (state === ChannelConstants.CHANNEL_CLOSED) {
                return
            } else {
                // Any other state fails with IllegalStateException naming that state.
                check(false) { "unexpected state: $state" }
            }
        }
    }


    // Sets the state of the cell; fails once the current state is no longer the expected one
    fun casState(state: Any?, index: Int, update: Any?): Boolean {
        val states = this.states
        var result = true
        val slot = index * 2 + 1
        // compareAndSet compares by reference, and the loop retries only while the slot still
        // holds that same object.
        while (!states.compareAndSet(slot, state, update)) {
            if (states[slot] !== state) {
                result = false
                break
            }
        }
        return result
    }

    // Returns the state of the cell
    fun getState(index: Int): Any? =
        states[index * 2 + 1]

    // Lets the channel handle the slot when asked, then marks the slot as cleaned
    fun releaseSlot(i: Int, cancelled: Boolean) {
        // The global cell number is id * SEGMENT_SIZE + i, so segment 2, cell 5 with a size of 32
        // gives 69.
        if (cancelled) channel!!.awaitBufferExpansion(id * ChannelConstants.SEGMENT_SIZE + i)
        onSlotCleaned()
    }

    // Stores the element of the cell
    fun setStateLazy(index: Int, update: Any?) {
        // This writes the element entry at index * 2, not the state; lazySet orders the write but
        // may delay its visibility to other threads.
        states.lazySet(index * 2, update)
    }

    /**
     * Writes the state entry with a plain volatile set, replacing whatever was there without
     * comparing.
     */
    fun setState(index: Int, update: SlotWaiter?) {
        states[index * 2 + 1] = update
    }
}
