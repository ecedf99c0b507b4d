// Stand-in for kotlin-reflect (not on the class path): JavaToKotlinClassMap's fq-name field g (its
// value in the real library is not known here, so it is left unset).
package kotlin.reflect.jvm.internal.impl.builtins.jvm;

import kotlin.reflect.jvm.internal.impl.name.FqName;

public final class JavaToKotlinClassMap {
    public static FqName g;

    private JavaToKotlinClassMap() {
    }
}
