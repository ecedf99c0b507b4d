package unnamed;

/**
 * A function of one argument (kotlin Function1's invoke), as the app's mappers implement it. A Java
 * interface, so that implementations may take Any or Any? and return any type.
 */
public interface UnaryFunction {
    Object invoke(Object value);
}
