/*
 * Indexes one Java class's functions, fields and properties by name. The constructor filters the
 * members once and fills three insertion-ordered maps: functions pass through memberMapper, while
 * fields and properties pass through isStatic. The find methods and getPropertyNames read those
 * maps. getFunctionNames and getFieldNames instead filter the class members again on every call.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaMember

public class MemberIndex(public val jClass: JavaClass, public val isStatic: UnaryFunction) : Registry {

    /**
     * Declared above the init block so that it is already assigned when init filters functions
     * with it; moving it below init would leave it unset at that point.
     */
    public val memberMapper: MemberMapper = MemberMapper(this, 12)

    public val functionsByName: LinkedHashMap<ClassKey, MutableList<Any?>>
    public val fieldsByName: LinkedHashMap<ClassKey, Any?>
    public val propertiesByName: LinkedHashMap<ClassKey, Any?>

    init {
        // Functions accepted by the mapper, grouped by name
        val functions = SequencesKt.B(
            CollectionSequences.asSequence((jClass as JavaClassImpl).getFunctions() as Iterable<*>),
            memberMapper
        )
        val functionMap = LinkedHashMap<ClassKey, MutableList<Any?>>()
        val functionIterator = FilteredSequenceIterator(functions)
        while (functionIterator.hasNext()) {
            val function = functionIterator.next()
            val name = (function as ReflectJavaMember).c()
            var group = functionMap[name]
            if (group == null) {
                group = ArrayList()
                functionMap[name] = group
            }
            // Overloads that share a name collect in one list, in the order the filtered sequence
            // yields them.
            group.add(function)
        }
        functionsByName = functionMap

        // Accepted fields, last one wins per name
        val fields = SequencesKt.B(
            CollectionSequences.asSequence((this.jClass as JavaClassImpl).getFields() as Iterable<*>),
            this.isStatic
        )
        val fieldMap = LinkedHashMap<ClassKey, Any?>()
        val fieldIterator = FilteredSequenceIterator(fields)
        while (fieldIterator.hasNext()) {
            val field = fieldIterator.next()
            fieldMap[(field as ReflectJavaMember).c()] = field
        }
        fieldsByName = fieldMap

        val properties = (this.jClass as JavaClassImpl).getProperties()
        val filter = this.isStatic
        val accepted = ArrayList<Any?>()
        for (property in properties) {
            // The filter returns Any?, so its result is cast to Boolean, and only properties for
            // which it returns true are kept.
            if (filter.invoke(property) as Boolean) {
                accepted.add(property)
            }
        }
        val capacity = MapUtils.capacityFor(IterableUtils.sizeOrDefault(accepted))
        // The map starts with the capacity derived from the accepted count, but never below 16.
        val propertyMap = LinkedHashMap<ClassKey, Any?>(if (capacity < 16) 16 else capacity)
        for (property in accepted) {
            // Properties are keyed by getName, so a later property with a duplicate name replaces
            // the earlier one.
            propertyMap[(property as BindingSet).getName()] = property
        }
        propertiesByName = propertyMap
    }

    /**
     * Unlike findFunctions, this reads the class again instead of the cached map; the set lists
     * each name once, in first-seen order.
     */
    override fun getFunctionNames(): Set<ClassKey> {
        val functions = SequencesKt.B(
            CollectionSequences.asSequence((jClass as JavaClassImpl).getFunctions() as Iterable<*>),
            memberMapper
        )
        val names = LinkedHashSet<ClassKey>()
        val iterator = FilteredSequenceIterator(functions)
        while (iterator.hasNext()) {
            names.add((iterator.next() as ReflectJavaMember).c())
        }
        return names
    }

    /**
     * Returns null for a name that no accepted property has.
     */
    override fun findProperty(name: ClassKey): BindingSet? = propertiesByName[name] as BindingSet?

    override fun findFunctions(name: ClassKey): Collection<Any?> = functionsByName[name] ?: EmptyList.c

    /**
     * Returns null for a name that no accepted field has.
     */
    override fun findField(name: ClassKey): Binding? = fieldsByName[name] as Binding?

    override fun getPropertyNames(): Set<ClassKey> = propertiesByName.keys

    /**
     * Repeats the constructor's field filter on every call, so the result matches fieldsByName's
     * keys, in first-seen order.
     */
    override fun getFieldNames(): Set<ClassKey> {
        val fields = SequencesKt.B(
            CollectionSequences.asSequence((jClass as JavaClassImpl).getFields() as Iterable<*>),
            isStatic
        )
        val names = LinkedHashSet<ClassKey>()
        val iterator = FilteredSequenceIterator(fields)
        while (iterator.hasNext()) {
            names.add((iterator.next() as ReflectJavaMember).c())
        }
        return names
    }
}
