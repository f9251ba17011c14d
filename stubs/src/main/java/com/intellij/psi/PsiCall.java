// Stand-in for the IntelliJ Platform's PsiCall: a method or constructor call with arguments.
package com.intellij.psi;

public interface PsiCall extends PsiElement {
    PsiExpressionList getArgumentList();

    PsiMethod resolveMethod();
}
