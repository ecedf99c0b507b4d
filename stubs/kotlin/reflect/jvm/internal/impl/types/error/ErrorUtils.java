// Stand-in for kotlin-reflect (not on the class path): ErrorUtils.createErrorType under its short name c.
package kotlin.reflect.jvm.internal.impl.types.error;

import kotlin.reflect.jvm.internal.impl.types.KotlinType;

public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static KotlinType c(Enum<?> kind) {
        return new ErrorType(kind);
    }

    /** A type that stands for a failure of the given kind. */
    public static final class ErrorType extends KotlinType {
        public final Enum<?> kind;

        ErrorType(Enum<?> kind) {
            this.kind = kind;
        }

        @Override
        public String toString() {
            return "[Error type: " + kind + "]";
        }
    }
}
