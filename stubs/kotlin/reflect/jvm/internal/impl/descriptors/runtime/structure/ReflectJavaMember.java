// Stand-in for kotlin-reflect (not on the class path): a reflected Java member with getName() as c().
package kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure;

import kotlin.reflect.jvm.internal.impl.name.Name;

public abstract class ReflectJavaMember {
    public abstract Name c();
}
