// Stand-in for the IntelliJ Platform's PsiElementBase: default behaviour of a PSI element that has no syntax tree node of its own.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public abstract class PsiElementBase extends UserDataHolderBase implements NavigationItem, PsiElement, Cloneable {
    @Override
    public Project getProject() {
        PsiManager manager = getManager();
        if (manager != null) return manager.getProject();
        PsiElement parent = getParent();
        if (parent == null) throw new IllegalStateException("No project for " + this);
        return parent.getProject();
    }

    @Override
    public PsiManager getManager() {
        PsiElement parent = getParent();
        return parent == null ? null : parent.getManager();
    }

    @Override
    public Language getLanguage() {
        PsiElement parent = getParent();
        return parent == null ? Language.ANY : parent.getLanguage();
    }

    @Override
    public PsiElement[] getChildren() {
        return PsiElement.EMPTY_ARRAY;
    }

    @Override
    public PsiElement getFirstChild() {
        PsiElement[] children = getChildren();
        return children.length == 0 ? null : children[0];
    }

    @Override
    public PsiElement getLastChild() {
        PsiElement[] children = getChildren();
        return children.length == 0 ? null : children[children.length - 1];
    }

    @Override
    public PsiElement getNextSibling() {
        // Always null here; the platform class finds the next element among the parent's children.
        return null;
    }

    @Override
    public PsiElement getPrevSibling() {
        return null;
    }

    @Override
    public PsiFile getContainingFile() {
        // Null when there is no parent; the platform class throws PsiInvalidElementAccessException
        // then.
        PsiElement parent = getParent();
        return parent == null ? null : parent.getContainingFile();
    }

    @Override
    public TextRange getTextRange() {
        int offset = getTextOffset();
        return new TextRange(offset, offset + getTextLength());
    }

    @Override
    public int getStartOffsetInParent() {
        PsiElement parent = getParent();
        return parent == null ? 0 : getTextRange().getStartOffset() - parent.getTextRange().getStartOffset();
    }

    @Override
    public int getTextLength() {
        String text = getText();
        return text == null ? 0 : text.length();
    }

    @Override
    public PsiElement findElementAt(int offset) {
        return null;
    }

    @Override
    public int getTextOffset() {
        return 0;
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }

    @Override
    public void acceptChildren(PsiElementVisitor visitor) {
        for (PsiElement child : getChildren()) child.accept(visitor);
    }

    @Override
    public PsiElement copy() {
        try {
            return (PsiElement) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public PsiElement add(PsiElement element) {
        // These throw UnsupportedOperationException, where the platform throws
        // IncorrectOperationException, so code that catches that exception won't catch these.
        throw new UnsupportedOperationException("Cannot add to " + this);
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        throw new UnsupportedOperationException("Cannot add to " + this);
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        throw new UnsupportedOperationException("Cannot add to " + this);
    }

    @Override
    public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
        throw new UnsupportedOperationException("Cannot add to " + this);
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Cannot delete " + this);
    }

    @Override
    public PsiElement replace(PsiElement newElement) {
        throw new UnsupportedOperationException("Cannot replace " + this);
    }

    @Override
    public boolean isValid() {
        PsiElement parent = getParent();
        return parent == null || parent.isValid();
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isPhysical() {
        PsiElement parent = getParent();
        return parent != null && parent.isPhysical();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
