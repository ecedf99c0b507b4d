/*
 * Builds an immutable list of types from a TypeTableProto. When bit 1 of presenceBits is set,
 * every entry at or after firstNullable is rebuilt with bit 2 of f set and h true. Any rebuilt
 * entry that is not complete throws UninitializedMessageException.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException

class TypeTableList(td: TypeTableProto) {
    val types: List<TypeProto>

    init {
        var list = td.typeList
        if (td.presenceBits and 1 == 1) {
            val firstNullable = td.firstNullable
            // Entries from firstNullable on are rebuilt with flag h set
            list = list.mapIndexed { index, type ->
                if (index < firstNullable) type
                else {
                    val builder = TypeProto.builderFrom(type)
                    builder.f = builder.f or 2
                    builder.h = true
                    val built = builder.o()
                    if (!built.isComplete()) {
                        throw UninitializedMessageException()
                    }
                    built
                }
            }
        }
        types = list
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    fun getTypeAt(index: Int): TypeProto = types[index]
}
