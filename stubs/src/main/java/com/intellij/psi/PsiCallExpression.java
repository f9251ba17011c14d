// Stand-in for the IntelliJ Platform's PsiCallExpression.
package com.intellij.psi;

public interface PsiCallExpression extends PsiCall, PsiExpression {
}
