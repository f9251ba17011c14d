// Stand-in for the IntelliJ Platform's ClassUtil: class and package names from qualified names.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;

public final class ClassUtil {
    private ClassUtil() {
    }

    public static String extractClassName(String fqName) {
        int dot = fqName.lastIndexOf('.');
        return dot < 0 ? fqName : fqName.substring(dot + 1);
    }

    public static String extractPackageName(String fqName) {
        if (fqName == null) return null;
        int dot = fqName.lastIndexOf('.');
        return dot < 0 ? "" : fqName.substring(0, dot);
    }

    public static boolean isTopLevelClass(PsiClass aClass) {
        return aClass.getContainingClass() == null && aClass.getParent() instanceof PsiFile;
    }

    /** The binary name: nested classes joined with $. */
    public static String getJVMClassName(PsiClass aClass) {
        PsiClass outer = aClass.getContainingClass();
        if (outer != null) {
            String outerName = getJVMClassName(outer);
            return outerName == null ? null : outerName + "$" + aClass.getName();
        }
        return aClass.getQualifiedName();
    }
}
