// Stand-in for kotlin-reflect (not on the class path): a function declaration.
package kotlin.reflect.jvm.internal.impl.descriptors;

public interface FunctionDescriptor {
}
