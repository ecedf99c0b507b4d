// Stand-in for kotlin-reflect (not on the class path): a type constructor and its declaration.
package kotlin.reflect.jvm.internal.impl.types;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;

public interface TypeConstructor {
    ClassifierDescriptor declaration();
}
