// Stand-in for kotlin-reflect (not on the class path): an owner of an array map, getArrayMap() as e().
package kotlin.reflect.jvm.internal.impl.util;

import java.util.List;

public abstract class AbstractArrayMapOwner<K, V> {
    public abstract List<V> e();
}
