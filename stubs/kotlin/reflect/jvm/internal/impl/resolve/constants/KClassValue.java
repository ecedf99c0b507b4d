// Stand-in for kotlin-reflect (not on the class path): KClassValue and its open Value base.
package kotlin.reflect.jvm.internal.impl.resolve.constants;

public class KClassValue {
    public abstract static class Value {
    }
}
