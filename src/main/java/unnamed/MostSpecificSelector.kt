/*
 * Single-argument function that casts its input to SelectableDescriptor and returns that same
 * object.
 */
package unnamed

object MostSpecificSelector : LambdaBase(1), UnaryFunction {
    override fun invoke(value: Any): Any {
        return value as SelectableDescriptor
    }
}
