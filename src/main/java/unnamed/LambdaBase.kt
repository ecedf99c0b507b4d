package unnamed

/** kotlin.jvm.internal.Lambda under the name the app's function objects extend (`LambdaBase(arity)`). */
typealias LambdaBase = kotlin.jvm.internal.Lambda<Any?>
