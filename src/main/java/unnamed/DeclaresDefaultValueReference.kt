/*
 * Acts as a one-argument function reference to declaresDefaultValue on ValueParameter, reporting
 * its owner, name and JVM signature for reflection.
 */
package unnamed

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object DeclaresDefaultValueReference :
        FunctionReference(1),
        Function1<ValueParameter, Any?> {

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ValueParameter::class.java)

    override val name: String get() = "declaresDefaultValue"

    override fun getSignature(): String = "declaresDefaultValue()Z"

    override fun invoke(p0: ValueParameter): Boolean {
        // Any ValueParameter that is not a ValueParameterImpl throws ClassCastException.
        return (p0 as ValueParameterImpl).declaresDefaultValue()
    }
}
