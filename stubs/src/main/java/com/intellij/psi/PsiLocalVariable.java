// Stand-in for the IntelliJ Platform's PsiLocalVariable.
package com.intellij.psi;

public interface PsiLocalVariable extends PsiVariable {
}
