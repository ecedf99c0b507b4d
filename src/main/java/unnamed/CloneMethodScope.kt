/*
 * Supplies a class's member scope with exactly one synthesized function, an open declaration named
 * clone returning the built-in Any type. The function is created and initialized again on each
 * computeFunctions call.
 */
package unnamed

class CloneMethodScope(storageManager: StorageProvider, ownerClass: ScopeOwnerClass) : FunctionsMemberScope(
        storageManager, ownerClass
) {
    override fun computeFunctions(): List<SimpleFunction> {
        val owner = containingClass

        val annotations = AnnotationSet.EMPTY
        val cloneFunction = SimpleFunction.create(
                owner, annotations, cloneName, MemberKind.DECLARATION, SourceElements.NONE
        )
        cloneFunction.initialize(null, owner.receiverParameter(), emptyList(), emptyList(), emptyList(), DescriptorUtilities.builtInsOf(owner).anyType(), MemberModality.OPEN, kotlin.reflect.jvm.internal.impl.descriptors.a.c)
        return CollectionsThrower.listOf(cloneFunction)
    }

    companion object {
        val cloneName = ClassKey.of("clone")
    }
}
