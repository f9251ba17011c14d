// Stand-in for the IntelliJ Platform's PsiCompiledElement: PSI of a compiled class (no source text).
package com.intellij.psi;

public interface PsiCompiledElement extends PsiElement {
    PsiElement getMirror();
}
