package unnamed;

/** A reflective callable (kotlin-reflect's Caller.call); Java, so overrides may take vararg or an array. */
public interface Invocable {
    Object call(Object[] args);
}
