/*
 * Single-argument function that casts its input to KeyedItem and returns its extractKey() result.
 */
package unnamed

object KeyExtractorFunction : LambdaBase(1), UnaryFunction {
    override fun invoke(value: Any): Any {
        value as KeyedItem
        return value.extractKey()
    }
}
