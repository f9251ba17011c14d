// Stand-in for the IntelliJ Platform's CreateClassUtil: splits a qualified class name.
package com.intellij.psi.util;

public final class CreateClassUtil {
    private CreateClassUtil() {
    }

    public static String extractClassName(String fqName) {
        return ClassUtil.extractClassName(fqName);
    }

    public static String extractPackage(String fqName) {
        int dot = fqName.lastIndexOf('.');
        return dot < 0 ? null : fqName.substring(0, dot);
    }
}
