/*
 * A function reference to Member.isSynthetic: invoke returns whether the given member is
 * synthetic, and the owner, name and signature overrides describe the reference as Member's
 * isSynthetic()Z.
 */
package unnamed

import java.lang.reflect.Member

import kotlin.jvm.internal.Reflection

object SyntheticMemberFilter : FunctionReferenceBase(1), UnaryFunction {
    override fun getOwner(): DeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Member::class.java)
    }

    override fun getName(): String {
        return "isSynthetic"
    }

    override fun invoke(p1: Any?): Any? {
        val member = p1 as Member
        return member.isSynthetic
    }

    override fun getSignature(): String {
        return "isSynthetic()Z"
    }
}
