/*
 * Creates DelegateLastClassLoader instances, which search their own dex path before the given
 * parent; prepare does nothing.
 */
package unnamed;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaders {

    public static DelegateLastClassLoader createClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void prepare() {
        // empty
    }

}
