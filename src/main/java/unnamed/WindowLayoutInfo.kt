/*
 * Value holder whose equality, hash and text all depend only on its display feature list.
 */
package unnamed

public class WindowLayoutInfo public constructor(
    public val displayFeatures: List<*>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so an instance of a subclass never equals this one.
        if (other == null || javaClass != other.javaClass) return false

        other as WindowLayoutInfo
        return displayFeatures == other.displayFeatures
    }

    override fun hashCode(): Int {
        return displayFeatures.hashCode()
    }

    override fun toString(): String {
        // Joins the features with ", " inside the WindowLayoutInfo wrapper text.
        return CollectionUtils2.joinToString(displayFeatures, ", ",
            "WindowLayoutInfo{ DisplayFeatures[",
            "] }", null, 56)
    }
}
