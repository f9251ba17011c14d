// Stand-in for the Kotlin plug-in's JavaToKotlinClassMap: which Java class each Kotlin built-in class is on the JVM.
package org.jetbrains.kotlin.builtins.jvm;

import java.util.HashMap;
import java.util.Map;
import org.jetbrains.kotlin.name.ClassId;
import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.FqNameUnsafe;

public final class JavaToKotlinClassMap {
    public static final JavaToKotlinClassMap INSTANCE = new JavaToKotlinClassMap();
    private static final Map<String, String> JAVA_TO_KOTLIN = new HashMap<>();
    private static final Map<String, String> KOTLIN_TO_JAVA = new HashMap<>();

    private static void map(String java, String kotlin) {
        JAVA_TO_KOTLIN.put(java, kotlin);
        KOTLIN_TO_JAVA.putIfAbsent(kotlin, java);
    }

    static {
        // Only these pairs are known, so other names give null, for example mutable collection
        // names such as kotlin.collections.MutableList, which the real map sends to
        // java.util.List.
        String[][] pairs = {
            {"java.lang.Object", "kotlin.Any"}, {"java.lang.String", "kotlin.String"}, {"java.lang.CharSequence", "kotlin.CharSequence"},
            {"java.lang.Throwable", "kotlin.Throwable"}, {"java.lang.Cloneable", "kotlin.Cloneable"}, {"java.lang.Number", "kotlin.Number"},
            {"java.lang.Comparable", "kotlin.Comparable"}, {"java.lang.Enum", "kotlin.Enum"}, {"java.lang.annotation.Annotation", "kotlin.Annotation"},
            {"java.lang.Boolean", "kotlin.Boolean"}, {"java.lang.Character", "kotlin.Char"}, {"java.lang.Byte", "kotlin.Byte"},
            {"java.lang.Short", "kotlin.Short"}, {"java.lang.Integer", "kotlin.Int"}, {"java.lang.Long", "kotlin.Long"},
            {"java.lang.Float", "kotlin.Float"}, {"java.lang.Double", "kotlin.Double"}, {"java.lang.Void", "kotlin.Nothing"},
            {"java.lang.Iterable", "kotlin.collections.Iterable"}, {"java.util.Iterator", "kotlin.collections.Iterator"},
            {"java.util.Collection", "kotlin.collections.Collection"}, {"java.util.List", "kotlin.collections.List"},
            {"java.util.Set", "kotlin.collections.Set"}, {"java.util.ListIterator", "kotlin.collections.ListIterator"},
            {"java.util.Map", "kotlin.collections.Map"}, {"java.util.Map.Entry", "kotlin.collections.Map.Entry"},
        };
        for (String[] p : pairs) map(p[0], p[1]);
    }

    private JavaToKotlinClassMap() {}

    public static ClassId mapJavaToKotlin(FqName fqName) {
        String kotlin = JAVA_TO_KOTLIN.get(fqName.asString());
        return kotlin == null ? null : classId(kotlin);
    }

    public static ClassId mapKotlinToJava(FqNameUnsafe kotlinFqName) {
        String java = KOTLIN_TO_JAVA.get(kotlinFqName.asString());
        return java == null ? null : classId(java);
    }

    private static ClassId classId(String fqName) {
        int split = fqName.endsWith(".Entry") ? fqName.lastIndexOf('.', fqName.length() - 7) : fqName.lastIndexOf('.');
        return new ClassId(new FqName(fqName.substring(0, split)), new FqName(fqName.substring(split + 1)), false);
    }
}
