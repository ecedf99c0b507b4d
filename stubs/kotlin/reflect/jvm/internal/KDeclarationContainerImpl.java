// Stand-in for kotlin-reflect (not on the class path): the container of reflected declarations.
package kotlin.reflect.jvm.internal;

public abstract class KDeclarationContainerImpl {
}
