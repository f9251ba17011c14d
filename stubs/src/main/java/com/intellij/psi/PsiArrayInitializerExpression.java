// Stand-in for the IntelliJ Platform's PsiArrayInitializerExpression: {a, b} in code.
package com.intellij.psi;

public interface PsiArrayInitializerExpression extends PsiExpression {
    PsiExpression[] getInitializers();
}
