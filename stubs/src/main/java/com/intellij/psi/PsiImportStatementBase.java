// Stand-in for the IntelliJ Platform's PsiImportStatementBase: one import line of a Java file.
package com.intellij.psi;

public interface PsiImportStatementBase extends PsiElement {
    PsiImportStatementBase[] EMPTY_ARRAY = new PsiImportStatementBase[0];

    boolean isOnDemand();

    PsiJavaCodeReferenceElement getImportReference();

    default PsiElement resolve() {
        PsiJavaCodeReferenceElement reference = getImportReference();
        return reference == null ? null : reference.resolve();
    }
}
