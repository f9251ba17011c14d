// Stand-in for the IntelliJ Platform's PsiCompiledFile.
package com.intellij.psi;

public interface PsiCompiledFile extends PsiFile, PsiCompiledElement {
    PsiFile getDecompiledPsiFile();
}
