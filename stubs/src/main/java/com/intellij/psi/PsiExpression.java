// Stand-in for the IntelliJ Platform's PsiExpression: a Java expression with its type.
package com.intellij.psi;

public interface PsiExpression extends PsiAnnotationMemberValue {
    PsiExpression[] EMPTY_ARRAY = new PsiExpression[0];

    PsiType getType();
}
