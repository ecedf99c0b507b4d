/*
 * Declares the types, aliases and helpers this package's reflection code refers to. These are
 * aliases over kotlin-reflect's descriptor and name types, a few stdlib-like collection helpers,
 * and interfaces and thin classes that model descriptors, member scopes, reflected callables and
 * metadata protos. Most of them only hold constructor values or declare members. The ones with
 * logic are the map capacity rule, the size default, the sequence filter, the argument count
 * check, the version packing and the indexed iterable.
 */
package unnamed

import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

// Declarations the kotlin-reflect and kotlin-stdlib fragments of this package name (descriptors,
// callables, metadata protos, collection helpers under renamed types), in the plainest form that fits.

typealias ClassKey = Name
typealias FqName = kotlin.reflect.jvm.internal.impl.name.FqName
typealias PropertyDecl = PropertyDescriptor
typealias FunctionDecl = FunctionDescriptor
typealias DeclarationContainer = KDeclarationContainer

// Stdlib helpers: mapCapacity, collectionSizeOrDefault, asSequence, filter, listOf, emptyList.
object MapUtils {
    /**
     * Gives a hash map capacity that holds expectedSize entries without resizing at the 0.75 load
     * factor. Below 3 it adds one (2 gives 3, and a negative size also just gains one). Below 2^30
     * it divides by 0.75 and adds 1, so 12 gives 17. Larger sizes get Int.MAX_VALUE.
     */
    fun capacityFor(expectedSize: Int): Int = when {
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}

object IterableUtils {
    /**
     * Collections report their real size. Any other Iterable, whose size is unknown without
     * walking it, gets 10.
     */
    fun sizeOrDefault(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10
}

object CollectionSequences {
    fun asSequence(items: Iterable<*>): Sequence<Any?> = items.asSequence()
}

object SequencesKt {
    /**
     * The predicate runs lazily as the sequence is iterated, and its result is cast to Boolean. A
     * predicate that returns anything else throws ClassCastException at that point.
     */
    fun B(sequence: Sequence<Any?>, predicate: UnaryFunction): Sequence<Any?> = sequence.filter { predicate.invoke(it) as Boolean }
}

/**
 * The iterator is taken once, when this object is built, and every call is delegated to it.
 */
class FilteredSequenceIterator(sequence: Sequence<Any?>) : Iterator<Any?> by sequence.iterator()

object EmptyList {
    /**
     * Shared read-only empty list.
     */
    val c: List<Nothing> = emptyList()
}

object CollectionsThrower {
    /**
     * Returns an immutable one-element list, so add or set on it throws
     * UnsupportedOperationException.
     */
    fun <T> listOf(element: T): List<T> = java.util.Collections.singletonList(element)
}

/** MapBuilderIterator: the map it walks (length h, presence array e, checkIsMutable b, removeEntryAt i). */
interface MapBuilder<K, V> {
    val h: Int
    val e: IntArray
    fun b()
    fun i(index: Int)
}

// Lambda arguments: MemberSource (IterableMapper), KeyedItem, SelectableDescriptor, BuilderScope.
interface MemberSource : Iterable<Any?>

interface KeyedItem {
    fun extractKey(): Any
}

interface SelectableDescriptor
interface BuilderScope

// Descriptors and built-ins.
interface ModuleDescriptor {
    fun getBuiltIns(): BuiltIns
}

interface BuiltIns {
    fun anyType(): KotlinType
    fun j(fqName: FqName): AnnotationClass?
}

interface AnnotationClass {
    val parameters: List<TypeAnnotationDescriptor>
}

interface TypeAnnotationDescriptor {
    val name: Name
    fun getType(): KotlinType
}

object DescriptorLookup {
    /**
     * Returns the first parameter whose name equals name. A null annotation class or no match
     * gives null, and with duplicate names the earliest one wins.
     */
    fun findParameterByName(name: Name, annotationClass: AnnotationClass?): TypeAnnotationDescriptor? =
        annotationClass?.parameters?.firstOrNull { it.name == name }
}

object DescriptorUtilities {
    fun builtInsOf(owner: ScopeOwnerClass): BuiltIns = owner.module.getBuiltIns()
    fun fqNameOf(descriptor: ClassifierDescriptor): FqName = descriptor.fqName
}

enum class ErrorTypeKind { UNMAPPED_ANNOTATION_TARGET_TYPE }

// CloneMethodScope: a member scope that builds functions.
interface StorageProvider

interface ScopeOwnerClass {
    val module: ModuleDescriptor
    fun receiverParameter(): Any?
}

abstract class FunctionsMemberScope(val storageManager: StorageProvider, val containingClass: ScopeOwnerClass) {
    abstract fun computeFunctions(): List<SimpleFunction>
}

interface AnnotationSet {
    companion object {
        val EMPTY = object : AnnotationSet {}
    }
}

enum class SourceElements { NONE }
enum class MemberModality { OPEN }

/**
 * A function is built in two steps. create fixes owner, annotations, name, kind and source.
 * initialize sets returnType, modality and visibility, which stay null until then.
 */
class SimpleFunction(val owner: ScopeOwnerClass, val annotations: AnnotationSet, val name: ClassKey, val kind: MemberKind, val source: SourceElements) {
    var returnType: KotlinType? = null
    var modality: MemberModality? = null
    var visibility: Any? = null

    fun initialize(
        extensionReceiver: Any?, dispatchReceiver: Any?, contextReceivers: List<Any?>, typeParameters: List<Any?>,
        valueParameters: List<Any?>, returnType: KotlinType, modality: MemberModality, visibility: Any,
    ): SimpleFunction = apply {
        this.returnType = returnType
        this.modality = modality
        this.visibility = visibility
    }

    companion object {
        fun create(owner: ScopeOwnerClass, annotations: AnnotationSet, name: ClassKey, kind: MemberKind, source: SourceElements) =
            SimpleFunction(owner, annotations, name, kind, source)
    }
}

// ContainerVisitor: the reflected callables it builds.
class Property0Impl(val container: KDeclarationContainerImpl, val descriptor: PropertyDecl)
/**
 * Each class pairs a declaration container with the descriptor it was built from. The 0, 1 and 2
 * variants and their Mutable forms are separate classes, not subclasses of one another.
 */
class Property1Impl(val container: KDeclarationContainerImpl, val descriptor: PropertyDecl)
class Property2Impl(val container: KDeclarationContainerImpl, val descriptor: PropertyDecl)
class MutableProperty0Impl(val container: KDeclarationContainerImpl, val descriptor: PropertyDecl)
class MutableProperty1Impl(val container: KDeclarationContainerImpl, val descriptor: PropertyDecl)
class MutableProperty2Impl(val container: KDeclarationContainerImpl, val descriptor: PropertyDecl)
class FunctionImpl(val container: KDeclarationContainerImpl, val descriptor: FunctionDecl)
/**
 * Extends Error, not Exception, so catch (e: Exception) does not catch it.
 */
class ReflectionError(message: String) : Error(message)

// References: ConstructorFunction, DeclaresDefaultValueReference, PropertyReferenceAdapter, SyntheticMemberFilter.
class ReflectConstructor(val member: Constructor<*>)

interface ValueParameter

/**
 * declaresDefaultValue reports the flag fixed at construction.
 */
open class ValueParameterImpl(private val declaresDefault: Boolean) : ValueParameter {
    fun declaresDefaultValue(): Boolean = declaresDefault
}

interface ClassBasedContainer {
    fun ownerClass(): Class<*>
}

interface ClassReferenceType

abstract class FunctionReferenceBase(val arity: Int) {
    abstract fun getOwner(): DeclarationContainer
    abstract fun getName(): String
    abstract fun getSignature(): String
}

// PropertySetter: the mutable property and its lazily built setter.
interface SetterFunction {
    val property: MutablePropertyRef
    fun invoke(arg: Any?, value: Any?, value0: Any?)
}

interface MutablePropertyRef {
    val lazySetter: Lazy<SetterCall>
}

fun interface SetterCall {
    fun a(receiver1: Any?, receiver2: Any?, value: Any?)
}

// MethodCallable, ReflectMethodInvoker: a callable over a reflected method.
abstract class BaseMethodCallable(val member: Method, val isBound: Boolean, val kind: Int = 0) {
    /**
     * Calls the method through Java reflection with args spread as its parameters. The receiver is
     * ignored for static methods, and an exception thrown by the method arrives wrapped in
     * InvocationTargetException.
     */
    fun callMethod(receiver: Any?, args: Array<out Any?>): Any? = member.invoke(receiver, *args)
}

object AccessibilityUtil {
    fun checkArguments(caller: BaseMethodCallable, args: Array<out Any?>) {
        // Compares against the Java parameter count only. For example, a two-parameter method
        // given three args fails with IllegalArgumentException from require, before anything is
        // invoked.
        val expected = caller.member.parameterTypes.size
        require(args.size == expected) { "Callable expects $expected arguments, but ${args.size} were provided." }
    }
}

object ViewUtil {
    /**
     * Runs the same check as AccessibilityUtil.checkArguments.
     */
    fun checkArguments(caller: BaseMethodCallable, args: Array<out Any?>) = AccessibilityUtil.checkArguments(caller, args)
}

// MemberIndex: a Java class's members by name.
interface JavaClass

interface JavaClassImpl : JavaClass {
    fun getFunctions(): Iterable<Any?>
    fun getFields(): Iterable<Any?>
    fun getProperties(): Iterable<Any?>
}

interface Registry {
    fun getFunctionNames(): Set<ClassKey>
    fun findProperty(name: ClassKey): BindingSet?
    fun findFunctions(name: ClassKey): Collection<Any?>
    fun findField(name: ClassKey): Binding?
    fun getPropertyNames(): Set<ClassKey>
    fun getFieldNames(): Set<ClassKey>
}

interface Binding

interface BindingSet {
    fun getName(): ClassKey
}

/** The index's method filter: the member filter the index was given. */
class MemberMapper(private val index: MemberIndex, val kind: Int) : UnaryFunction {
    /**
     * Returns whatever the index's isStatic filter returns for the member.
     */
    override fun invoke(member: Any?): Any? = index.isStatic.invoke(member)
}

// FqNameHolder, TypeTableList: metadata containers and Type protos.
interface NameResolver
interface SourceElement

abstract class ProtoContainer(val nameResolver: NameResolver, val typeTable: TypeTableList, val source: SourceElement?) {
    abstract fun containerFqName(): FqName
}

interface TypeTableProto {
    val typeList: List<TypeProto>
    val presenceBits: Int
    val firstNullable: Int
}

/**
 * builderFrom copies flags and nullable into a Builder and o() copies them back, so
 * builderFrom(t).o() has the same two values as t. isComplete is true unless a subclass overrides
 * it.
 */
open class TypeProto(val flags: Int = 0, val nullable: Boolean = false) {
    open fun isComplete(): Boolean = true

    class Builder(var f: Int, var h: Boolean) {
        fun o(): TypeProto = TypeProto(f, h)
    }

    companion object {
        fun builderFrom(type: TypeProto) = Builder(type.flags, type.nullable)
    }
}

interface ClassLiteral

// NullabilityStatus.
enum class ReportLevel { STRICT }

data class SinceVersion(val major: Int, val minor: Int) {
    /**
     * Packs major into bits 16 and up and minor into bits 8 to 15. For example, 1.3 gives 65536 +
     * 768 = 66304. A minor of 256 or more overlaps the major's bits.
     */
    val versionCode: Int get() = (major shl 16) + (minor shl 8)
}

// MethodSignatureBuilder, PrefixedLineLambda: signature entries and their qualifiers.
enum class TypeQualifiers { NOT_PLATFORM, NULLABLE, NOT_NULLABLE }

object SignatureQualifiers {
    val defaultQualifier = TypeQualifiers.NOT_PLATFORM
    val extraQualifier = TypeQualifiers.NULLABLE
    val returnQualifier = TypeQualifiers.NOT_NULLABLE
}

/**
 * desc is the JVM type descriptor letter, and Z is boolean's.
 */
enum class JvmPrimitive(val desc: String) { BOOLEAN("Z") }
typealias PrimitiveKind = JvmPrimitive

data class TypeEntry(val type: String, val qualifiers: ArgumentMap?)
class ArgumentMap(val map: Map<Any?, TypeQualifiers>)

typealias IndexedEntry = IndexedValue<Any?>

/**
 * Each invoke returns a new iterator over the same array, so the iterable it feeds can be walked
 * more than once.
 */
class ArrayIteratorFactory(private val array: Array<*>, val kind: Int) : () -> Iterator<Any?> {
    override fun invoke(): Iterator<Any?> = array.iterator()
}

class IndexedIterable(private val iteratorFactory: () -> Iterator<Any?>) : Iterable<IndexedEntry> {
    /**
     * Pairs each element with its position from 0, so ["a", "b"] yields (0, "a") and (1, "b").
     */
    override fun iterator(): Iterator<IndexedEntry> = iteratorFactory().withIndex()
}

/**
 * Passes the qualifiers through unchanged to setReturnType.
 */
fun MethodSignatureBuilder.setReturnTypeWithAnnotations(type: String, vararg qualifiers: TypeQualifiers) = setReturnType(type, *qualifiers)

fun MethodSignatureBuilder.setReturnType(type: JvmPrimitive) = setReturnPrimitive(type)

// TypeVisitor.
interface BaseTypeVisitor
interface Descriptor
interface TypeContext
