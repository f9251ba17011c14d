// Stand-in for the IntelliJ Platform's PsiPackageStatement: the package line of a Java file.
package com.intellij.psi;

public interface PsiPackageStatement extends PsiElement {
    String getPackageName();

    PsiJavaCodeReferenceElement getPackageReference();
}
