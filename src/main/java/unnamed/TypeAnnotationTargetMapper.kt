/*
 * Takes a module and looks up the built-ins' entry for StandardNames.FqNames.u. It then finds
 * JavaAnnotationMapper.c in that entry through DescriptorLookup and returns the match's type. If
 * nothing matches, or the type is null, it returns an error type of kind
 * UNMAPPED_ANNOTATION_TARGET_TYPE.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils

object TypeAnnotationTargetMapper : LambdaBase(1), UnaryFunction {
    override fun invoke(p1: Any?): Any? {
        val module = p1 as ModuleDescriptor
        val versionRequirementTable = module.getBuiltIns().j(StandardNames.FqNames.u)
        val mapped = DescriptorLookup.findParameterByName(JavaAnnotationMapper.c, versionRequirementTable)
        val type: KotlinType? = if (mapped != null) {
            (mapped as TypeAnnotationDescriptor).getType()
        } else {
            null
        }
        return type ?: ErrorUtils.c(ErrorTypeKind.UNMAPPED_ANNOTATION_TARGET_TYPE)
    }
}
