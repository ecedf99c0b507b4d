package unnamed

import java.lang.reflect.Method

/**
 * A callable implementation that "calls" the reflected method on a bound receiver.
 */
class MethodCallable(val port: Any?, method: Method) :
    BaseMethodCallable(method, false),
    Invocable {

    override fun call(vararg args: Any?): Any? {
        // Arguments are validated before the method is invoked on port.
        AccessibilityUtil.checkArguments(this, args)
        return callMethod(port, args)
    }
}
