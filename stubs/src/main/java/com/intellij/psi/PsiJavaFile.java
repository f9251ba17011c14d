// Stand-in for the IntelliJ Platform's PsiJavaFile: a Java source file, its package, imports and classes.
package com.intellij.psi;

public interface PsiJavaFile extends PsiImportHolder, PsiClassOwner {
    PsiPackageStatement getPackageStatement();

    PsiImportList getImportList();
}
