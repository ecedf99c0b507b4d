/*
 * Predicate that rejects everything, returning false for any input.
 */
package unnamed

object FalseLambda : Function1<Any, Boolean> {

    override fun invoke(it: Any): Boolean = false
}
