// Part of the PSI stand-in: the base of Java PSI elements, which are their own syntax tree nodes.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTNode;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.impl.PsiNavigation;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class JavaCompositePsi extends CompositePsiElement {
    protected JavaCompositePsi(IElementType type) {
        super(type);
    }

    protected <T> T child(Class<T> aClass) {
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (aClass.isInstance(c.getPsi())) return aClass.cast(c.getPsi());
        }
        return null;
    }

    protected PsiElement child(IElementType type) {
        ASTNode node = findChildByType(type);
        return node == null ? null : node.getPsi();
    }

    protected <T> List<T> children(Class<T> aClass) {
        List<T> result = new ArrayList<>();
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (aClass.isInstance(c.getPsi())) result.add(aClass.cast(c.getPsi()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    protected <T> T[] childArray(Class<T> aClass) {
        List<T> list = children(aClass);
        return list.toArray((T[]) Array.newInstance(aClass, list.size()));
    }

    protected PsiJavaToken token(String text) {
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getPsi() instanceof PsiJavaToken && text.contentEquals(c.getChars())) return (PsiJavaToken) c.getPsi();
        }
        return null;
    }

    protected PsiIdentifier identifier() {
        return child(PsiIdentifier.class);
    }

    protected String identifierText() {
        PsiIdentifier id = identifier();
        return id == null ? null : id.getText();
    }

    protected void renameIdentifier(String name) {
        PsiIdentifier id = identifier();
        if (id != null) ((PsiIdentifierImpl) id).replaceWithText(name);
    }

    protected boolean hasKeyword(String keyword) {
        PsiJavaToken token = token(keyword);
        return token != null && token.getTokenType() == JavaTokenType.KEYWORD;
    }

    @Override
    public void accept(com.intellij.psi.PsiElementVisitor visitor) {
        if (visitor instanceof com.intellij.psi.JavaElementVisitor) ((com.intellij.psi.JavaElementVisitor) visitor).visitJavaElement(this);
        else visitor.visitElement(this);
    }

    public void navigate(boolean requestFocus) {
        PsiNavigation.navigate(this, getTextOffset(), requestFocus);
    }

    public boolean canNavigate() {
        return PsiNavigation.canNavigate(this);
    }

    public boolean canNavigateToSource() {
        return canNavigate();
    }
}
