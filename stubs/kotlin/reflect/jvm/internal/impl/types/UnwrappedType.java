// Stand-in for kotlin-reflect (not on the class path): UnwrappedType with its constructor as J0().
package kotlin.reflect.jvm.internal.impl.types;

public abstract class UnwrappedType extends KotlinType {
    public abstract TypeConstructor J0();
}
