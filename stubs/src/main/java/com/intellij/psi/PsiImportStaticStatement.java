// Stand-in for the IntelliJ Platform's PsiImportStaticStatement: a static import.
package com.intellij.psi;

public interface PsiImportStaticStatement extends PsiImportStatementBase {
    PsiImportStaticStatement[] EMPTY_ARRAY = new PsiImportStaticStatement[0];

    String getReferenceName();

    PsiClass resolveTargetClass();
}
