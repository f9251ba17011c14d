// Stand-in for the IntelliJ Platform's PsiRecordHeader: the component list of a Java record.
package com.intellij.psi;

public interface PsiRecordHeader extends PsiElement {
    PsiRecordComponent[] getRecordComponents();

    PsiClass getContainingClass();
}
