/*
 * Acts as a property setter by passing its receiver and both values to method a of the property's
 * lazily obtained setter.
 */
package unnamed

import kotlin.reflect.jvm.internal.KPropertyImpl

class PropertySetter(override val property: MutablePropertyRef) : KPropertyImpl.Setter(), SetterFunction {
    override fun invoke(arg: Any?, value: Any?, value0: Any?) {
        property.lazySetter.value.a(arg, value, value0)
    }
}
