// Stand-in for the IntelliJ Platform's PsiModifierListOwner: a declaration with modifiers and annotations.
package com.intellij.psi;

public interface PsiModifierListOwner extends PsiElement, PsiJvmModifiersOwner {
    PsiModifierList getModifierList();

    default boolean hasModifierProperty(String name) {
        PsiModifierList list = getModifierList();
        return list != null && list.hasModifierProperty(name);
    }

    default boolean hasModifier(com.intellij.lang.jvm.JvmModifier modifier) {
        return hasModifierProperty(modifier.keyword());
    }

    @Override
    default PsiAnnotation[] getAnnotations() {
        PsiModifierList list = getModifierList();
        return list == null ? PsiAnnotation.EMPTY_ARRAY : list.getAnnotations();
    }

    @Override
    default PsiAnnotation getAnnotation(String fqn) {
        PsiModifierList list = getModifierList();
        return list == null ? null : list.findAnnotation(fqn);
    }

    @Override
    default boolean hasAnnotation(String fqn) {
        return getAnnotation(fqn) != null;
    }
}
