/*
 * Bundles many callback interfaces into one class whose behaviour is chosen by an integer mode
 * fixed at construction. The mode picks the enum table in findByNumber, which view model
 * createViewModel builds, which cast applyHook performs, and whether log() returns early. Most
 * other interface methods do nothing, return false or null, or hand back their argument unchanged.
 * The companion keeps one lazily created shared instance in mode 3, and also holds a helper that
 * shortens work tags and a helper that always throws for a null argument.
 */
package unnamed

import android.app.Activity
import android.text.InputFilter
import android.text.Spannable
import android.text.method.KeyListener
import android.text.method.TransformationMethod
import android.util.SparseIntArray
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.util.AbstractArrayMapOwner
import rx.plugins.RxJavaPlugins

// The mode selects which of the behaviours below an instance provides
open class ModeHolder : ViewCallback, Dispatcher, ActivityListener, ContentListener,
    TextWatcherListener, DisplayListener, InteractionListener, InputListener, FocusListener,
    ScrollListener, ClickListener, ResourceHolder {
    /**
     * Only the constructors assign this, so it never changes after construction. The default 15
     * makes createViewModel return DefaultViewModel, makes findByNumber use the variance table and
     * makes applyHook expect a ValueHolder.
     */
    private var mode = 15

    fun getSparseIntArraysFor(activity: Activity): Array<SparseIntArray>? = null

    fun getSparseIntArraysDefault(): Array<SparseIntArray>? = null

    fun getSparseIntArrays(): Array<SparseIntArray>? = null

    fun logWarning(vararg entries: Throwable) {
        if (mode <= 5 && entries.size >= 1) {
            entries[0]
        }
    }

    open fun reset() {}

    fun setVerboseA(isA: Boolean) {}

    fun setVerboseB(isB: Boolean) {}

    fun attachActivity(activity: Activity) {}

    fun logError(vararg entries: Throwable) {
        if (mode <= 4 && entries.size >= 1) {
            entries[0]
        }
    }

    fun logInfo(vararg entries: Throwable) {
        if (mode <= 6 && entries.size >= 1) {
            entries[0]
        }
    }

    fun isEnabledFlag(): Boolean {
        return false
    }

    fun logVerbose(vararg entries: Throwable) {
        if (mode <= 3 && entries.size >= 1) {
            entries[0]
        }
    }

    fun setCompatibilityA(flag: Boolean) {}

    fun setCompatibilityB(isB: Boolean) {}

    fun isDisabled(): Boolean {
        return false
    }

    override fun handleEntry(entry: MessageEntry, isEnabled: Boolean) {}

    override fun acceptsEntry(entry: MessageEntry): Boolean {
        return false
    }

    /**
     * modelClass is ignored: only mode 0 yields ArchitectureViewModel(true), and every other mode,
     * including the shared instance's mode 3, yields a DefaultViewModel.
     */
    override fun createViewModel(modelClass: Class<*>): ViewModel {
        if (mode != 0) {
            return DefaultViewModel()
        }

        return ArchitectureViewModel(true)
    }

    /**
     * These wrap and filter methods hand back exactly the object they receive, so callers keep the
     * original connection, transformation method, filters and key listener.
     */
    fun wrapInputConnection(originalConnection: InputConnection, outAttrs: EditorInfo): InputConnection {
        return originalConnection
    }

    fun wrapTransformationMethod(originalMethod: TransformationMethod): TransformationMethod {
        return originalMethod
    }

    fun isSpannableEditable(spannable: Spannable): Boolean {
        return false
    }

    fun filterInputs(inputFilters: Array<InputFilter>): Array<InputFilter> {
        return inputFilters
    }

    fun wrapKeyListener(keyListener: KeyListener): KeyListener {
        return keyListener
    }

    /**
     * Returns entry unchanged after casting it to the type expected for the mode: RecordHolder for
     * mode 3, ResultHolder for 7, Throwable for 8 and ValueHolder for every other mode. A null or
     * mismatched entry makes the cast throw, so a caller must pass the type that matches this
     * instance's mode.
     */
    override fun applyHook(entry: Any?): Any? {
        when (mode) {
            3 -> {
                val queueEntry = entry as RecordHolder
                when (mode) {
                    3 -> RxJavaPlugins.getInstance().observableExecutionHook.javaClass
                    else -> RxJavaPlugins.getInstance().singleExecutionHook.javaClass
                }
                return queueEntry
            }
            7 -> {
                val queueEntry = entry as ResultHolder
                RxJavaPlugins.getInstance().completableExecutionHook.javaClass
                return queueEntry
            }
            8 -> {
                val errorEntry = entry as Throwable
                RxJavaPlugins.getInstance().observableExecutionHook.javaClass
                return errorEntry
            }
            else -> {
                val defaultEntry = entry as ValueHolder
                RxJavaPlugins.getInstance().observableExecutionHook.javaClass
                return defaultEntry
            }
        }
    }

    /**
     * The cast throws when entity is null or not a Throwable.
     */
    override fun handleError(entity: Any?) {
        val entity = entity as Throwable
        RxJavaPlugins.getInstance().errorHandler.javaClass
    }

    companion object {
        private var instance: ModeHolder? = null

        /**
         * Synchronized so that concurrent first calls create only one instance; every later call
         * returns that same mode-3 object.
         */
        @Synchronized
        fun getInstance(): ModeHolder {
            if (instance == null) {
                instance = ModeHolder(3)
            }
            return instance!!
        }

        /**
         * The result is "WM-" plus the tag, cut so the whole string is at most 23 characters.
         * "Sync" gives "WM-Sync". A 30-character tag makes 33 combined, so only its first 20
         * characters are kept and the result is exactly 23 characters. An empty tag gives "WM-".
         */
        fun workTag(workTag: String): String {
            val maxLength = 23
            val prefix = "WM-"
            val combinedTagLength = workTag.length + prefix.length
            val resultBuilder = StringBuilder(maxLength)
            resultBuilder.append(prefix)
            if (combinedTagLength <= maxLength) {
                resultBuilder.append(workTag)
            } else {
                val subStringLength = maxLength - prefix.length
                val tagSegment = workTag.substring(0, subStringLength)
                resultBuilder.append(tagSegment)
            }
            return resultBuilder.toString()
        }

        /**
         * Always throws IllegalArgumentException. The index picks the parameter name, with
         * anything outside 1 to 6 reported as "method". Indexes 5 and 6 name reportSignatureErrors
         * and all others name resolvePropagatedSignature. For example, index 5 reports parameter
         * 'descriptor' of reportSignatureErrors.
         */
        fun throwNullArgument(argumentIndex: Int) {
            val formatted = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", *run {
               val fieldName = when (argumentIndex) {
                    1 -> "owner"
                    2 -> "returnType"
                    3 -> "valueParameters"
                    4 -> "typeParameters"
                    5 -> "descriptor"
                    6 -> "signatureErrors"
                    else -> "method"
                }

                arrayOfNulls<String>(3).apply {
                    this[0] = fieldName
                    this[1] = "kotlin/reflect/jvm/internal/impl/load/java/components/SignaturePropagator\$1"
                    val methodName = if (argumentIndex == 5 || argumentIndex == 6) {
                        "reportSignatureErrors"
                    } else {
                        "resolvePropagatedSignature"
                    }
                    this[2] = methodName
                }
            })

            throw IllegalArgumentException(formatted)
        }
    }

    /**
     * Both branches call createViewModel, so extras never affect the result.
     */
    override fun createViewModelWithExtras(modelClass: Class<*>, extras: MutableCreationExtras): ViewModel {
        return when (mode) {
            0 -> createViewModel(modelClass)
            else -> createViewModel(modelClass)
        }
    }

    override fun onComplete() {}

    // The mode picks the enum table, id is the entry's number in it
    override fun findByNumber(id: Int): NumberedEnum? {
        // Ids outside a table's range give null. For example, mode 22 with id 4 gives
        // ANNOTATION_CLASS, and the default mode 15 with id 3 falls to the variance table and
        // gives STAR. Mode 21 passes the id to ClassKindResolver.fromNumber.
        return when (mode) {
            27 -> {
                when (id) {
                    0 -> ModalityKind.FINAL
                    1 -> ModalityKind.OPEN
                    2 -> ModalityKind.ABSTRACT
                    3 -> ModalityKind.SEALED
                    else -> null
                }
            }
            23 -> {
                when (id) {
                    0 -> CallsContract.RETURNS_CONSTANT
                    1 -> CallsContract.CALLS
                    2 -> CallsContract.RETURNS_NOT_NULL
                    else -> null
                }
            }
            24 -> {
                when (id) {
                    0 -> InvocationCount.AT_MOST_ONCE
                    1 -> InvocationCount.EXACTLY_ONCE
                    2 -> InvocationCount.AT_LEAST_ONCE
                    else -> null
                }
            }
            25 -> {
                when (id) {
                    0 -> ReturnsContract.TRUE
                    1 -> ReturnsContract.FALSE
                    2 -> ReturnsContract.NULL
                    else -> null
                }
            }
            21 -> ClassKindResolver.fromNumber(id)
            22 -> {
                when (id) {
                    0 -> ClassCategory.CLASS
                    1 -> ClassCategory.INTERFACE
                    2 -> ClassCategory.ENUM_CLASS
                    3 -> ClassCategory.ENUM_ENTRY
                    4 -> ClassCategory.ANNOTATION_CLASS
                    5 -> ClassCategory.OBJECT
                    6 -> ClassCategory.COMPANION_OBJECT
                    else -> null
                }
            }
            26 -> {
                when (id) {
                    0 -> MemberKind.DECLARATION
                    1 -> MemberKind.FAKE_OVERRIDE
                    2 -> MemberKind.DELEGATION
                    3 -> MemberKind.SYNTHESIZED
                    else -> null
                }
            }
            28 -> {
                when (id) {
                    0 -> VisibilityKind.CLASS
                    1 -> VisibilityKind.PACKAGE
                    2 -> VisibilityKind.LOCAL
                    else -> null
                }
            }
            else -> {
                when (id) {
                    0 -> VarianceKind.IN
                    1 -> VarianceKind.OUT
                    2 -> VarianceKind.INV
                    3 -> VarianceKind.STAR
                    else -> null
                }
            }
        }
    }

    /**
     * Mode 10 skips everything. Otherwise, for levels 6, 7 and 8, the cast throws when priority is
     * null or not a Throwable, and other levels do nothing.
     */
    override fun log(level: Int, priority: Any?) {
        if (mode == 10) return

        when (level) {
            6, 7, 8 -> priority as Throwable
        }
    }

    /**
     * Each constructor runs the mode = 15 field initializer first, then overwrites mode. The
     * ParamHolder argument of the two-argument form is ignored.
     */
    constructor() {
        mode = 15
    }

    constructor(modeType: Int) {
        mode = modeType
    }

    constructor(value: ParamHolder, modeType: Int) {

        mode = modeType
    }

    /**
     * Maps value 1 to mode 1 and any other value to mode 0. flags is ignored.
     */
    constructor(value: Int, flags: Int) : this(
        when (value) {
            1 -> 1
            else -> 0
        }
    )

    /**
     * Calling this in any mode throws IllegalStateException.
     */
    override fun getType(): KotlinType {
        throw IllegalStateException("This method should not be called")
    }

    /**
     * Reads the owner's e() array at position mode, so thisRef must be an AbstractArrayMapOwner
     * and the array must be longer than mode. property is ignored.
     */
    override fun getValue(thisRef: Any?, property: PropertyRef): Any? {
        return (thisRef as AbstractArrayMapOwner<*, *>).e()[mode]
    }
}
