// Stand-in for the IntelliJ Platform's PsiMethodImpl: a Java method or constructor in source.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.source.tree.java.JavaCompositePsi;
import com.intellij.psi.impl.source.tree.java.JavaElementType;
import com.intellij.psi.tree.IElementType;

public class PsiMethodImpl extends JavaCompositePsi implements PsiMethod {
    public PsiMethodImpl(IElementType type) {
        super(type);
    }

    @Override
    public String getName() {
        return identifierText();
    }

    @Override
    public PsiIdentifier getNameIdentifier() {
        return identifier();
    }

    @Override
    public PsiElement setName(String name) {
        renameIdentifier(name);
        return this;
    }

    @Override
    public PsiModifierList getModifierList() {
        return child(PsiModifierList.class);
    }

    @Override
    public PsiDocCommentBase getDocComment() {
        return getFirstChild() instanceof PsiDocCommentBase ? (PsiDocCommentBase) getFirstChild() : null;
    }

    @Override
    public PsiTypeParameterList getTypeParameterList() {
        return child(PsiTypeParameterList.class);
    }

    @Override
    public PsiTypeElement getReturnTypeElement() {
        return child(PsiTypeElement.class);
    }

    @Override
    public PsiType getReturnType() {
        PsiTypeElement element = getReturnTypeElement();
        return element == null ? null : element.getType();
    }

    @Override
    public PsiParameterList getParameterList() {
        return child(PsiParameterList.class);
    }

    @Override
    public PsiReferenceList getThrowsList() {
        return (PsiReferenceList) child(JavaElementType.THROWS_LIST);
    }

    @Override
    public PsiCodeBlock getBody() {
        return child(PsiCodeBlock.class);
    }

    @Override
    public boolean isConstructor() {
        return getReturnTypeElement() == null;
    }

    @Override
    public boolean isVarArgs() {
        PsiParameter[] parameters = getParameterList().getParameters();
        return parameters.length > 0 && parameters[parameters.length - 1].isVarArgs();
    }

    @Override
    public PsiClass getContainingClass() {
        return getParent() instanceof PsiClass ? (PsiClass) getParent() : null;
    }

    @Override
    public PsiMethod[] findSuperMethods() {
        return ClassMembers.superMethods(this);
    }

    @Override
    public PsiMethod[] findDeepestSuperMethods() {
        // Only the last entry of findSuperMethods is returned, as a one-element array. The
        // platform's findDeepestSuperMethods follows the chain up to the topmost declarations and
        // can return several methods.
        PsiMethod[] supers = findSuperMethods();
        return supers.length == 0 ? supers : new PsiMethod[]{supers[supers.length - 1]};
    }

    @Override
    public int getTextOffset() {
        PsiIdentifier id = getNameIdentifier();
        return id != null ? id.getTextRange().getStartOffset() : super.getTextOffset();
    }

    @Override
    public String toString() {
        return "PsiMethod:" + getName();
    }
}
