// Stand-in for the IntelliJ Platform's GenerationInfo: a generated member waiting to be inserted.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;

public interface GenerationInfo {
    PsiMember getPsiMember();

    void insert(PsiClass aClass, PsiElement anchor, boolean before);
}
