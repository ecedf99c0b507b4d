/*
 * Property reference whose owner class comes from the target container, which must be a
 * ClassBasedContainer; the last argument is 1 unless the target is a ClassReferenceType.
 */
package unnamed

import kotlin.jvm.internal.PropertyReference1Impl

class PropertyReferenceAdapter(
    target: DeclarationContainer,
    name: String,
    signature: String
) : PropertyReference1Impl(
    (target as ClassBasedContainer).ownerClass(),
    name,
    signature,
    if (target !is ClassReferenceType) 1 else 0
)
