/*
 * Wraps a ClassLiteral as a KClassValue.Value with value-based equality: two instances are equal
 * when their literals are equal, and the hash and string forms come from the literal alone.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.resolve.constants.KClassValue

class NormalClassValue(
    val value: ClassLiteral
) : KClassValue.Value() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NormalClassValue) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString() = "NormalClass(value=$value)"
}
