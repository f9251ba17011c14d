// Stand-in for the IntelliJ Platform's PsiImportHolder: a file that can import a class.
package com.intellij.psi;

public interface PsiImportHolder extends PsiFile {
    boolean importClass(PsiClass aClass);
}
