/*
 * Calls a reflected Method with a null receiver after ViewUtil.checkArguments has checked the
 * argument array; IllegalAccessException and InvocationTargetException pass through to the caller.
 */
package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

public class ReflectMethodInvoker(member: Method) : BaseMethodCallable(member, false, 4), Invocable {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun call(arguments: Array<Any?>): Any? {
        ViewUtil.checkArguments(this, arguments)
        return callMethod(null, arguments)
    }
}
