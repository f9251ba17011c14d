// Stand-in for the Kotlin plug-in's JvmStandardClassIds: class ids of the JVM-specific standard annotations.
package org.jetbrains.kotlin.name;

public final class JvmStandardClassIds {
    private JvmStandardClassIds() {}

    public static final ClassId TRANSIENT_ANNOTATION_CLASS_ID = ClassId.fromString("kotlin/jvm/Transient");
}
