package unnamed;

/** A job state that is not complete yet (kotlinx.coroutines' Incomplete); Java, as NodeList is Kotlin-internal. */
public interface State {
    boolean isActive();

    kotlinx.coroutines.NodeList getList();
}
