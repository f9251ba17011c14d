// Stand-in for the IntelliJ Platform's PsiGenerationInfo: a member to insert into a class.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;

public class PsiGenerationInfo<T extends PsiMember> implements GenerationInfo {
    private T member;

    public PsiGenerationInfo(T member) {
        this.member = member;
    }

    @Override
    public T getPsiMember() {
        return member;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void insert(PsiClass aClass, PsiElement anchor, boolean before) {
        if (anchor == null) member = (T) aClass.add(member);
        else member = (T) (before ? aClass.addBefore(member, anchor) : aClass.addAfter(member, anchor));
    }
}
