// Stand-in for kotlin-reflect (not on the class path): a class or type-parameter declaration.
package kotlin.reflect.jvm.internal.impl.descriptors;

import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

public interface ClassifierDescriptor {
    Name getName();

    FqName getFqName();
}
