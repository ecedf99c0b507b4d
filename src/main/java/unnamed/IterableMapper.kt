/*
 * A one-argument function that turns a MemberSource into a sequence through
 * CollectionSequences.asSequence.
 */
package unnamed

object IterableMapper : LambdaBase(1), UnaryFunction {
    override fun invoke(p1: Any?): Any? {
        val it = p1 as MemberSource
        return CollectionSequences.asSequence(it)
    }
}
