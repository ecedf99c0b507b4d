/*
 * Builds a method signature by collecting parameter types and a return type as TypeEntry values,
 * each carrying optional qualifiers keyed by their position. The return type starts as "V" with no
 * qualifiers until one of the two setters replaces it.
 */
package unnamed

import java.util.LinkedHashMap

public class MethodSignatureBuilder(
    owner: TrafficDelta,
    val name: String,
) {
    val parameters: ArrayList<TypeEntry> = ArrayList<TypeEntry>()
    var returnType: TypeEntry = TypeEntry("V", null)

    fun addParameter(type: String, vararg qualifiers: TypeQualifiers) {
        val parameters = this.parameters
        val qualifierMap: ArgumentMap?
        if (qualifiers.isEmpty()) {
            qualifierMap = null
        } else {
            // Qualifiers keyed by their position in the argument list
            val indexed = IndexedIterable(ArrayIteratorFactory(qualifiers, 7))
            val capacity = MapUtils.capacityFor(IterableUtils.sizeOrDefault(indexed))
            val map = LinkedHashMap<Any?, TypeQualifiers>(if (capacity < 16) 16 else capacity)
            for (entry in indexed as Iterable<IndexedEntry>) {
                // Each qualifier is stored under its index, so a later duplicate index would
                // overwrite an earlier one.
                map[entry.index] = entry.value as TypeQualifiers
            }
            qualifierMap = ArgumentMap(map)
        }
        parameters.add(TypeEntry(type, qualifierMap))
    }

    fun setReturnPrimitive(type: JvmPrimitive) {
        // A primitive return uses the primitive's desc and never carries qualifiers.
        returnType = TypeEntry(type.desc, null)
    }

    /**
     * Unlike addParameter, an empty qualifier list still produces an ArgumentMap, an empty one,
     * instead of null.
     */
    fun setReturnType(type: String, vararg qualifiers: TypeQualifiers) {
        val indexed = IndexedIterable(ArrayIteratorFactory(qualifiers, 7))
        val capacity = MapUtils.capacityFor(IterableUtils.sizeOrDefault(indexed))
        val map = LinkedHashMap<Any?, TypeQualifiers>(if (capacity < 16) 16 else capacity)
        for (entry in indexed as Iterable<IndexedEntry>) {
            map[entry.index] = entry.value as TypeQualifiers
        }
        val qualifierMap = ArgumentMap(map)
        returnType = TypeEntry(type, qualifierMap)
    }
}
