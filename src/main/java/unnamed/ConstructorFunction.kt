/*
 * A singleton function reference that wraps a reflected Java constructor in a ReflectConstructor.
 * To Kotlin reflection it reports itself as that class's constructor, named "<init>" with a
 * signature that takes one Constructor.
 */
package unnamed

import java.lang.reflect.Constructor
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object ConstructorFunction : FunctionReference(1), (Constructor<*>) -> Any? {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ReflectConstructor::class.java)
    }

    override val name: String
        get() = "<init>"

    override fun getSignature(): String {
        return "<init>(Ljava/lang/reflect/Constructor;)V"
    }

    override fun invoke(p1: Constructor<*>): ReflectConstructor {
        return ReflectConstructor(p1)
    }

}
