// Stand-in for the IntelliJ Platform's PsiPlainTextFile.
package com.intellij.psi;

public interface PsiPlainTextFile extends PsiFile {
}
