// Stand-in for kotlin-reflect (not on the class path): a dotted fully qualified name.
package kotlin.reflect.jvm.internal.impl.name;

public final class FqName {
    private final String fqName;

    public FqName(String fqName) {
        this.fqName = fqName;
    }

    public Name shortName() {
        return Name.of(fqName.substring(fqName.lastIndexOf('.') + 1));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FqName && ((FqName) other).fqName.equals(fqName);
    }

    @Override
    public int hashCode() {
        return fqName.hashCode();
    }

    @Override
    public String toString() {
        return fqName;
    }
}
