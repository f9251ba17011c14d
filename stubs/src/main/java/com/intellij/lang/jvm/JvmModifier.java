// Stand-in for the IntelliJ Platform's JvmModifier: the JVM modifiers, each with its Java keyword.
package com.intellij.lang.jvm;

import com.intellij.psi.PsiModifier;

public enum JvmModifier {
    PUBLIC(PsiModifier.PUBLIC), PROTECTED(PsiModifier.PROTECTED), PRIVATE(PsiModifier.PRIVATE), PACKAGE_LOCAL(PsiModifier.PACKAGE_LOCAL),
    STATIC(PsiModifier.STATIC), ABSTRACT(PsiModifier.ABSTRACT), FINAL(PsiModifier.FINAL), NATIVE(PsiModifier.NATIVE),
    SYNCHRONIZED(PsiModifier.SYNCHRONIZED), STRICTFP(PsiModifier.STRICTFP), TRANSIENT(PsiModifier.TRANSIENT),
    VOLATILE(PsiModifier.VOLATILE), TRANSITIVE(PsiModifier.TRANSITIVE);

    private final String keyword;

    JvmModifier(String keyword) {
        this.keyword = keyword;
    }

    /** The PsiModifier name of the modifier. */
    public String keyword() {
        return keyword;
    }
}
