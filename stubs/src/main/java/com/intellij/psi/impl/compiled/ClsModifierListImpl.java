// Stand-in for the IntelliJ Platform's ClsModifierListImpl: the modifiers of a compiled member.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;

import java.lang.reflect.Modifier;

public class ClsModifierListImpl extends ClsElementImpl implements PsiModifierList {
    private final PsiElement owner;
    private final int modifiers;

    ClsModifierListImpl(PsiManager manager, PsiElement owner, int modifiers) {
        super(manager);
        this.owner = owner;
        this.modifiers = modifiers;
    }

    @Override
    public PsiElement getParent() {
        return owner;
    }

    @Override
    public boolean hasModifierProperty(String name) {
        return hasExplicitModifier(name);
    }

    @Override
    public boolean hasExplicitModifier(String name) {
        switch (name) {
            case PsiModifier.PUBLIC: return Modifier.isPublic(modifiers);
            case PsiModifier.PROTECTED: return Modifier.isProtected(modifiers);
            case PsiModifier.PRIVATE: return Modifier.isPrivate(modifiers);
            case PsiModifier.PACKAGE_LOCAL: return !Modifier.isPublic(modifiers) && !Modifier.isProtected(modifiers) && !Modifier.isPrivate(modifiers);
            case PsiModifier.STATIC: return Modifier.isStatic(modifiers);
            case PsiModifier.ABSTRACT: return Modifier.isAbstract(modifiers);
            case PsiModifier.FINAL: return Modifier.isFinal(modifiers);
            case PsiModifier.NATIVE: return Modifier.isNative(modifiers);
            case PsiModifier.SYNCHRONIZED: return Modifier.isSynchronized(modifiers);
            case PsiModifier.TRANSIENT: return Modifier.isTransient(modifiers);
            case PsiModifier.VOLATILE: return Modifier.isVolatile(modifiers);
            default: return false;
        }
    }

    @Override
    public void setModifierProperty(String name, boolean value) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
        return PsiAnnotation.EMPTY_ARRAY;
    }

    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }
}
