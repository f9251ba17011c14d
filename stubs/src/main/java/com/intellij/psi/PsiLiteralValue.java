// Stand-in for the IntelliJ Platform's PsiLiteralValue.
package com.intellij.psi;

public interface PsiLiteralValue extends PsiLiteral {
}
