/*
 * Visits declaration descriptors and turns each one into a reflection object bound to one
 * container. A function becomes a FunctionImpl. A property becomes a read-only or mutable property
 * object, chosen by its mutability and by how many receivers it has.
 */
package unnamed

import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.impl.descriptors.impl.DeclarationDescriptorVisitorEmptyBodies

open class ContainerVisitor(private val container: KDeclarationContainerImpl) :
    DeclarationDescriptorVisitorEmptyBodies<Any, Unit>() {
    final override fun e(descriptor: PropertyDecl, data: Unit): Any {
        // Arity counts receivers, one for a dispatch receiver and one for an extension receiver. A
        // top-level val is 0 and gives Property0Impl, a member var gives MutableProperty1Impl, and
        // a member extension property is 2.
        val arity: Int = (if (descriptor.dispatchReceiver() != null) 1 else 0) +
                (if (descriptor.extensionReceiver() != null) 1 else 0)
        if (descriptor.isMutable()) {
            if (arity == 0) {
                return MutableProperty0Impl(container, descriptor)
            }

            if (arity == 1) {
                return MutableProperty1Impl(container, descriptor)
            }

            if (arity == 2) {
                return MutableProperty2Impl(container, descriptor)
            }
        } else {
            if (arity == 0) {
                return Property0Impl(container, descriptor)
            }

            if (arity == 1) {
                return Property1Impl(container, descriptor)
            }

            if (arity == 2) {
                return Property2Impl(container, descriptor)
            }
        }
        throw ReflectionError("Unsupported property: $descriptor")
    }

    final override fun k(descriptor: FunctionDecl, data: Unit): Any {
        return FunctionImpl(container, descriptor)
    }
}
