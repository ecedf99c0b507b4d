/*
 * Base for a value that can resolve its Kotlin type against a module. Equality and hash code
 * depend only on the wrapped value, so holders of different subclasses with equal values compare
 * equal, and a null value hashes to 0.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.types.KotlinType

abstract class TypedValueHolder(open val value: Any?) {
    abstract fun resolveType(module: ModuleContext): KotlinType

    final override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return value.toString()
    }

    final override fun equals(other: Any?): Boolean {
        if (this !== other) {
            val value1 = value
            var other1: TypedValueHolder? = null
            if (other !is TypedValueHolder)
                return false
            else
                other1 = other
            if (value1 != (if (other1 != null) other1.value else null))
                return false
        }
        return true
    }
}
