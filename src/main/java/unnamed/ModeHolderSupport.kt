/*
 * Declares interfaces, two view models and enums that are looked up by number. The only behavior
 * here is ClassKindResolver, which maps a number to a ClassCategory entry by its position.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.jvm.internal.impl.types.KotlinType

// The interfaces, view models and enum tables of ModeHolder (R8-merged library classes).

interface ViewCallback {
    fun handleEntry(entry: MessageEntry, isEnabled: Boolean)
    fun acceptsEntry(entry: MessageEntry): Boolean
}

interface Dispatcher {
    /**
     * There are two creation paths: one from the class alone, and one that also takes creation
     * extras.
     */
    fun createViewModel(modelClass: Class<*>): ViewModel
    fun createViewModelWithExtras(modelClass: Class<*>, extras: MutableCreationExtras): ViewModel
}

interface ActivityListener {
    fun applyHook(entry: Any?): Any?
}

interface ContentListener {
    fun handleError(entity: Any?)
}

interface TextWatcherListener {
    fun onComplete()
}

interface DisplayListener {
    fun findByNumber(id: Int): NumberedEnum?
}

interface InteractionListener {
    fun log(level: Int, priority: Any?)
}

interface InputListener {
    fun getType(): KotlinType
}

interface FocusListener {
    fun getValue(thisRef: Any?, property: PropertyRef): Any?
}

interface ScrollListener
interface ClickListener
interface ResourceHolder
interface MessageEntry
interface ParamHolder
interface PropertyRef
interface RecordHolder
interface ResultHolder
interface ValueHolder

class DefaultViewModel : ViewModel()
/**
 * The flag is only stored; this class has no other members.
 */
class ArchitectureViewModel(val flag: Boolean) : ViewModel()

/** An enum of a metadata proto, looked up by its number. */
interface NumberedEnum

/**
 * These enums carry no numbers of their own. A lookup such as ClassKindResolver's uses entry
 * order, so reordering or inserting entries changes what each number maps to.
 */
enum class ModalityKind : NumberedEnum { FINAL, OPEN, ABSTRACT, SEALED }
enum class CallsContract : NumberedEnum { RETURNS_CONSTANT, CALLS, RETURNS_NOT_NULL }
enum class InvocationCount : NumberedEnum { AT_MOST_ONCE, EXACTLY_ONCE, AT_LEAST_ONCE }
enum class ReturnsContract : NumberedEnum { TRUE, FALSE, NULL }
enum class ClassCategory : NumberedEnum { CLASS, INTERFACE, ENUM_CLASS, ENUM_ENTRY, ANNOTATION_CLASS, OBJECT, COMPANION_OBJECT }
enum class MemberKind : NumberedEnum { DECLARATION, FAKE_OVERRIDE, DELEGATION, SYNTHESIZED }
enum class VisibilityKind : NumberedEnum { CLASS, PACKAGE, LOCAL }
enum class VarianceKind : NumberedEnum { IN, OUT, INV, STAR }

object ClassKindResolver {
    /**
     * getOrNull returns null for a negative or too-large id; for example, 6 gives COMPANION_OBJECT
     * and 7 gives null.
     */
    fun fromNumber(id: Int): NumberedEnum? = ClassCategory.entries.getOrNull(id)
}
