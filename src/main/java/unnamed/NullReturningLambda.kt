/*
 * Shared one-argument lambda that casts its argument to BuilderScope, then returns null.
 */
package unnamed

object NullReturningLambda : LambdaBase(1), UnaryFunction {
    override fun invoke(p1: Any?): Nothing? {
        p1 as BuilderScope
        return null
    }
}
