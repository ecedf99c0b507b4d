// Stand-in for kotlin-reflect (not on the class path): StandardNames.FqNames with target as u.
package kotlin.reflect.jvm.internal.impl.builtins;

import kotlin.reflect.jvm.internal.impl.name.FqName;

public final class StandardNames {
    private StandardNames() {
    }

    public static final class FqNames {
        public static final FqName u = new FqName("kotlin.annotation.Target");

        private FqNames() {
        }
    }
}
