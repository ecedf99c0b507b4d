// Stand-in for kotlin-reflect (not on the class path): DescriptorVisibilities under its short name a;
// c is PROTECTED.
package kotlin.reflect.jvm.internal.impl.descriptors;

public final class a {
    public static final a c = new a("protected");

    public final String name;

    private a(String name) {
        this.name = name;
    }
}
