/*
 * Wraps a string so that equality, hashing and toString all follow the string value.
 */
package unnamed

public class StringKey(public val value: String) {
    override fun equals(other: Any?): Boolean =
        other is StringKey && this.value == other.value

    override fun toString(): String = value

    override fun hashCode(): Int = value.hashCode()
}
