// Stand-in for kotlin-reflect (not on the class path): a property declaration and its receivers.
package kotlin.reflect.jvm.internal.impl.descriptors;

public interface PropertyDescriptor {
    Object dispatchReceiver();

    Object extensionReceiver();

    boolean isMutable();
}
