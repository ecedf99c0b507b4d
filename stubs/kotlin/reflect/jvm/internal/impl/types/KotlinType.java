// Stand-in for kotlin-reflect (not on the class path): the type of a Kotlin type, used as a type only.
package kotlin.reflect.jvm.internal.impl.types;

public abstract class KotlinType {
}
