package unnamed

import kotlin.jvm.internal.PropertyReference1

class PropertyReferenceAdapter(
    target: DeclarationContainer,
    name: String,
    signature: String
) : PropertyReference1(
    (target as ClassBasedContainer).ownerClass(),
    name,
    signature,
    if (target !is ClassReferenceType) 1 else 0
)
