// Stand-in for the IntelliJ Platform's PsiModifierList: a declaration's modifiers and annotations.
package com.intellij.psi;

public interface PsiModifierList extends PsiElement, PsiAnnotationOwner {
    boolean hasModifierProperty(String name);

    boolean hasExplicitModifier(String name);

    void setModifierProperty(String name, boolean value);
}
