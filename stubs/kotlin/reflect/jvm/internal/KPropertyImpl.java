// Stand-in for kotlin-reflect (not on the class path): KPropertyImpl and its Setter base.
package kotlin.reflect.jvm.internal;

public abstract class KPropertyImpl {
    public abstract static class Setter {
    }
}
