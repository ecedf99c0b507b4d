package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.service.media.MediaBrowserService
import android.view.View
import android.view.ViewTreeObserver
import androidx.media.MediaBrowserServiceCompat
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

// Declarations the library fragments of this package name (androidx, coroutines, jsoup and other
// pieces under renamed types), in the plainest form that fits their use.

/** ActivityWatcher: the activity's token and thread-record fields, and the main-thread handler. */
object ActivityRegistry {
    @JvmField var tokens: Field? = null
    @JvmField var activities: Field? = null
    @JvmField var handler: Handler? = null
}

/** ActivityWatcher: the posted removal of an activity token (the platform performs it). */
class TokenRemoval(@JvmField val record: Any?, @JvmField val token: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {}
}

/** ItemClickListener: the dialog parameters of a multi-choice list, and the dialog they belong to. */
class AlertParams {
    @JvmField var checkedItems: BooleanArray? = null
    @JvmField var onCheckboxClickListener: DialogInterface.OnMultiChoiceClickListener? = null
}

class DialogHolder(@JvmField val dialog: DialogInterface)

/** PopupDismissListener: a popup anchored to a view, and its layout listener. */
open class Popup(@JvmField var anchorView: View)

interface LayoutListener : ViewTreeObserver.OnGlobalLayoutListener

/** ChildrenLoadCallback: the framework media browser bridge and the compat service behind it. */
abstract class ChildrenLoadCallbackBase(@JvmField val compatService: MediaBrowserServiceCompat, @JvmField val impl: Any?) {
    abstract fun onLoadChildren(parentId: String, result: MediaBrowserService.Result<*>, options: Bundle?)
}

class BrowserServiceImpl(@JvmField val service: MediaBrowserServiceCompat)

/** SubscriptionWrapper: a subscription callback kept with its kind. */
abstract class SubscriptionBase(@JvmField val callbackObject: Any?, @JvmField val kind: Int)

/** EnumOption: an option with a description, formatted for a context. */
interface OptionDescriptor {
    val description: String
    fun format(context: OptionContext): String
}

interface OptionContext

/** Factory, TaggedSource, ResultListener, TypedValueHolder, ModuleOwner: types used only by name. */
interface Instance
interface Config
interface BaseSource
interface Request
interface ResultItem
interface ModuleContext
interface ModuleDescription

class DefaultResultListener : ResultListener {
    override fun onStart(request: Request?) {}
    override fun onResult(item: ResultItem?, list: java.util.ArrayList<*>?) {}
}

/** HtmlElement: jsoup's Tag, TextNode, CDataNode and the element's child list. */
class Tag(
    @JvmField val name: String, @JvmField val formatAsBlock: Boolean, @JvmField val empty: Boolean,
    @JvmField val selfClosing: Boolean, @JvmField val preserveWhitespace: Boolean,
)

abstract class TextNode : org.jsoup.nodes.Node() {
    abstract fun text(): String

    companion object {
        @JvmStatic
        fun lastCharIsWhitespace(sb: StringBuilder): Boolean = sb.isNotEmpty() && sb[sb.length - 1] == ' '
    }
}

abstract class CDataNode : TextNode()

class ChildList(@JvmField val owner: HtmlElement, capacity: Int) : ArrayList<Any?>(capacity)

/** BufferSegment: kotlinx.coroutines' Segment, BufferedChannel, the channel's markers and waiters. */
interface SuspendWaiter
interface ExpandBufferWaiter
interface SlotWaiter

abstract class SegmentBase(val id: Long, @JvmField val prev: SegmentBase?, pointers: Int) {
    @JvmField val cleanedAndPointers = AtomicInteger(pointers)
    abstract fun slotCount(): Int
    abstract fun onCancellation(index: Int, cause: CoroutineContext)
    fun onSlotCleaned() {
        cleanedAndPointers.addAndGet(1 shl 16)
    }
}

interface SegmentedChannel {
    val onUndeliveredElement: ((Any?) -> Unit)?
    fun awaitBufferExpansion(globalIndex: Long)
}

object ChannelConstants {
    const val SEGMENT_SIZE = 32
    @JvmField val BUFFERED = marker("BUFFERED")
    @JvmField val INTERRUPTED_SEND = marker("INTERRUPTED_SEND")
    @JvmField val INTERRUPTED_RECEIVE = marker("INTERRUPTED_RCV")
    @JvmField val RESUMING_BY_RECEIVER = marker("RESUMING_BY_RCV")
    @JvmField val RESUMING_BY_EXPAND_BUFFER = marker("RESUMING_BY_EB")
    @JvmField val DONE_RECEIVE = marker("DONE_RCV")
    @JvmField val CHANNEL_CLOSED = marker("CHANNEL_CLOSED")
    private fun marker(name: String): Any = object : Any() { override fun toString() = name }
}

/** Calls the undelivered-element handler; returns its failure (added to [previous] if there is one). */
fun ServiceStarter.callCatching(handler: (Any?) -> Unit, element: Any?, previous: Throwable?): Throwable? =
    try {
        handler(element)
        previous
    } catch (e: Throwable) {
        previous?.apply { addSuppressed(e) } ?: e
    }

/** Hands a failure to the context's exception handler (or the thread's). */
@OptIn(InternalCoroutinesApi::class)
fun MessageDialogUtil.handleException(context: CoroutineContext, exception: Throwable) =
    handleCoroutineException(context, exception)

/** WindowLayoutInfo: stdlib's joinToString with its default-argument mask. */
object CollectionUtils2 {
    fun joinToString(items: Iterable<*>, separator: String, prefix: String, postfix: String, transform: ((Any?) -> CharSequence)?, mask: Int): String =
        items.joinToString(separator, prefix, postfix, transform = transform)
}

/** PrefixedLineLambda: kotlin.text's indent lambda, prefix + line. */
object StringBuilderUtils {
    fun concat(sb: StringBuilder, prefix: String, line: String): Any = sb.append(prefix).append(line).toString()
}
