/*
 * Value holding a report level, the version from which it changes and the level that applies after
 * it. By default sinceVersion is SinceVersion(0, 0) and reportLevelAfter equals reportLevelBefore,
 * so a status built from one level reports the same level before and after.
 */
package unnamed

public class NullabilityStatus(
    public val reportLevelBefore: ReportLevel,
    public val sinceVersion: SinceVersion? = SinceVersion(0, 0),
    public val reportLevelAfter: ReportLevel = reportLevelBefore,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NullabilityStatus) return false

        if (reportLevelBefore != other.reportLevelBefore) return false
        if (sinceVersion != other.sinceVersion) return false
        if (reportLevelAfter != other.reportLevelAfter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = reportLevelBefore.hashCode()
        // sinceVersion contributes its versionCode, or 0 when it is null.
        result = 31 * result + (sinceVersion?.versionCode ?: 0)
        result = 31 * result + reportLevelAfter.hashCode()
        return result
    }

    override fun toString(): String {
        return "JavaNullabilityAnnotationsStatus(reportLevelBefore=$reportLevelBefore, sinceVersion=$sinceVersion, reportLevelAfter=$reportLevelAfter)"
    }

    public companion object {
        /**
         * Uses STRICT both before and after, with sinceVersion at SinceVersion(0, 0).
         */
        public val DEFAULT: NullabilityStatus = NullabilityStatus(ReportLevel.STRICT)
    }

}
