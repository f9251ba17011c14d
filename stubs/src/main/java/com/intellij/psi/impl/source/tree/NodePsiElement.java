// Part of the PSI stand-in: the PsiElement behaviour shared by syntax tree nodes that are their own PSI (leaves, composites).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public interface NodePsiElement extends PsiElement {
    @Override
    default ASTNode getNode() {
        return (ASTNode) this;
    }

    @Override
    default Project getProject() {
        PsiFile file = getContainingFile();
        if (file == null) throw new IllegalStateException("Element not in a file: " + this);
        return file.getProject();
    }

    @Override
    default Language getLanguage() {
        return getNode().getElementType().getLanguage();
    }

    @Override
    default PsiManager getManager() {
        return SharedImplUtil.getManager(getNode());
    }

    @Override
    default PsiElement[] getChildren() {
        return SharedImplUtil.getChildren(getNode(), false);
    }

    @Override
    default PsiElement getParent() {
        return SharedImplUtil.getParent(getNode());
    }

    @Override
    default PsiElement getFirstChild() {
        return SharedImplUtil.psi(getNode().getFirstChildNode());
    }

    @Override
    default PsiElement getLastChild() {
        return SharedImplUtil.psi(getNode().getLastChildNode());
    }

    @Override
    default PsiElement getNextSibling() {
        return SharedImplUtil.psi(getNode().getTreeNext());
    }

    @Override
    default PsiElement getPrevSibling() {
        return SharedImplUtil.psi(getNode().getTreePrev());
    }

    @Override
    default PsiFile getContainingFile() {
        return SharedImplUtil.getContainingFile(getNode());
    }

    @Override
    default PsiElement findElementAt(int offset) {
        return SharedImplUtil.findElementAt(getNode(), offset);
    }

    @Override
    default int getTextOffset() {
        return getNode().getStartOffset();
    }

    @Override
    default void accept(PsiElementVisitor visitor) {
        // Every node calls visitElement here, comments and white space included. On the platform,
        // comments call visitComment and white space calls visitWhiteSpace.
        visitor.visitElement(this);
    }

    @Override
    default void acceptChildren(PsiElementVisitor visitor) {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
    }

    @Override
    default PsiElement copy() {
        return SharedImplUtil.copy(this);
    }

    @Override
    default PsiElement add(PsiElement element) {
        return SharedImplUtil.addBefore(this, element, null);
    }

    @Override
    default PsiElement addBefore(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addBefore(this, element, anchor);
    }

    @Override
    default PsiElement addAfter(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addAfter(this, element, anchor);
    }

    @Override
    default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
        return SharedImplUtil.addRangeAfter(this, first, last, anchor);
    }

    @Override
    default void delete() {
        SharedImplUtil.delete(this);
    }

    @Override
    default PsiElement replace(PsiElement newElement) {
        return SharedImplUtil.replace(this, newElement);
    }

    @Override
    default boolean isValid() {
        return SharedImplUtil.isValid(getNode());
    }

    @Override
    default boolean isWritable() {
        // Always true here, unlike the platform, where writability follows the containing file.
        return true;
    }

    @Override
    default boolean isPhysical() {
        return SharedImplUtil.isPhysical(getNode());
    }
}
