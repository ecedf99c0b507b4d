/*
 * A one-argument predicate on an UnwrappedType that is true only when J0() yields a declaration
 * whose short and fully qualified names both match JavaToKotlinClassMap.g. It is false when there
 * is no declaration.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.jvm.JavaToKotlinClassMap
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

object MappedClassChecker : LambdaBase(1), UnaryFunction {
            override fun invoke(p1: Any?):Boolean {
                return ((p1 as UnwrappedType).J0()
                    .declaration()
                    ?.let { (it.name == JavaToKotlinClassMap.g.shortName() && DescriptorUtilities.fqNameOf(it) == JavaToKotlinClassMap.g) }
                    ?: false)
            }
}
