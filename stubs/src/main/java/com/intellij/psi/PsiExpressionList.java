// Stand-in for the IntelliJ Platform's PsiExpressionList: the arguments of a call.
package com.intellij.psi;

public interface PsiExpressionList extends PsiElement {
    PsiExpression[] getExpressions();

    default int getExpressionCount() {
        return getExpressions().length;
    }

    default boolean isEmpty() {
        return getExpressionCount() == 0;
    }
}
