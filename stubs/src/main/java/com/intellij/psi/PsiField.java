// Stand-in for the IntelliJ Platform's PsiField: a Java field.
package com.intellij.psi;

public interface PsiField extends PsiMember, PsiVariable, PsiDocCommentOwner {
    PsiField[] EMPTY_ARRAY = new PsiField[0];

    @Override
    PsiClass getContainingClass();
}
