// Stand-in for the IntelliJ Platform's PsiImportStatement: a (non-static) import.
package com.intellij.psi;

public interface PsiImportStatement extends PsiImportStatementBase {
    PsiImportStatement[] EMPTY_ARRAY = new PsiImportStatement[0];

    String getQualifiedName();
}
