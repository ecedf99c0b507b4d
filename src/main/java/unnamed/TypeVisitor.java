/*
 * Visitor over Kotlin types with separate hooks for named and flexible types, each receiving a
 * descriptor and context.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public interface TypeVisitor extends BaseTypeVisitor {
    Object visitNamed(Descriptor descriptor, TypeContext context, KotlinType type);

    Object visitFlexible(Descriptor descriptor, TypeContext context, KotlinType type);
}
