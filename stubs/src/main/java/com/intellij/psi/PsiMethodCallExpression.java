// Stand-in for the IntelliJ Platform's PsiMethodCallExpression: qualifier.name(arguments).
package com.intellij.psi;

public interface PsiMethodCallExpression extends PsiCallExpression {
    PsiReferenceExpression getMethodExpression();
}
