/*
 * Pairs a module description with a Boolean flag, both exposed to Java as plain fields.
 */
package unnamed

class ModuleOwner(
    @JvmField
    val ownerModuleDescriptor: ModuleDescription,
    @JvmField
    val ownerFlag: Boolean
)
