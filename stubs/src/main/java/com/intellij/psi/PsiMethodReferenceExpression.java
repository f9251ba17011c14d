// Stand-in for the IntelliJ Platform's PsiMethodReferenceExpression: X::name.
package com.intellij.psi;

public interface PsiMethodReferenceExpression extends PsiReferenceExpression {
}
