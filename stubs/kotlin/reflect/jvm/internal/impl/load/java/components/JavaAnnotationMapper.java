// Stand-in for kotlin-reflect (not on the class path): JavaAnnotationMapper's
// TARGET_ANNOTATION_ALLOWED_TARGETS as c.
package kotlin.reflect.jvm.internal.impl.load.java.components;

import kotlin.reflect.jvm.internal.impl.name.Name;

public final class JavaAnnotationMapper {
    public static final Name c = Name.of("allowedTargets");

    private JavaAnnotationMapper() {
    }
}
