// Stand-in for kotlin-reflect (not on the class path): the visitor whose visits return null, with
// visitPropertyDescriptor / visitFunctionDescriptor under their short names e / k.
package kotlin.reflect.jvm.internal.impl.descriptors.impl;

import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor;

public class DeclarationDescriptorVisitorEmptyBodies<R, D> {
    public R e(PropertyDescriptor descriptor, D data) {
        return null;
    }

    public R k(FunctionDescriptor descriptor, D data) {
        return null;
    }
}
