// Stand-in for RxJava 1 (not on the class path): RxJavaPlugins' instance f and its hook getters under
// the short names b (error handler), c (observable hook), e (completable hook), f (single hook); each
// returns its default hook.
package rx.plugins;

public class RxJavaPlugins {
    public static final RxJavaPlugins f = new RxJavaPlugins();

    private final Object errorHandler = new Object();
    private final Object observableHook = new Object();
    private final Object completableHook = new Object();
    private final Object singleHook = new Object();

    public Object b() {
        return errorHandler;
    }

    public Object c() {
        return observableHook;
    }

    public Object e() {
        return completableHook;
    }

    public Object f() {
        return singleHook;
    }
}
