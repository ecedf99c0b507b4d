/*
 * A job state with no node list, carrying only an active flag; getList always returns null and
 * toString prints Empty{Active} or Empty{New}.
 */
package unnamed;

import kotlinx.coroutines.NodeList;

public final class EmptyState implements State {
    public final boolean active;
    public EmptyState(boolean active) {
        this.active = active;
    }
    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final NodeList getList() {
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Empty{");
        sb.append(this.active ? "Active" : "New");
        sb.append('}');
        return sb.toString();
    }
}
