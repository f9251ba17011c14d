// Stand-in for the IntelliJ Platform's type migration Util: whether elements have a declared type to change.
package com.intellij.refactoring.typeMigration;

import com.intellij.psi.PsiElement;

public final class Util {
    private Util() {
    }

    /** True when every element declares a type that can be rewritten (a variable, field, parameter or method). */
    public static boolean canBeMigrated(PsiElement[] roots) {
        if (roots == null || roots.length == 0) return false;
        for (PsiElement root : roots) {
            if (TypeMigrationLabeler.typeElementOf(root) == null) return false;
        }
        return true;
    }
}
