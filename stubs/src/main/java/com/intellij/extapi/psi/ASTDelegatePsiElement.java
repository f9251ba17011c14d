// Stand-in for the IntelliJ Platform's ASTDelegatePsiElement: a PSI element that reads everything off its syntax tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.tree.SharedImplUtil;

public abstract class ASTDelegatePsiElement extends PsiElementBase {
    @Override
    public abstract ASTNode getNode();

    @Override
    public Language getLanguage() {
        return getNode().getElementType().getLanguage();
    }

    @Override
    public Project getProject() {
        PsiFile file = getContainingFile();
        if (file == null) throw new IllegalStateException("Element not in a file: " + this);
        return file.getProject();
    }

    @Override
    public PsiManager getManager() {
        return SharedImplUtil.getManager(getNode());
    }

    @Override
    public PsiElement getParent() {
        return SharedImplUtil.getParent(getNode());
    }

    @Override
    public PsiElement[] getChildren() {
        return SharedImplUtil.getChildren(getNode(), true);
    }

    @Override
    public PsiElement getFirstChild() {
        return SharedImplUtil.psi(getNode().getFirstChildNode());
    }

    @Override
    public PsiElement getLastChild() {
        return SharedImplUtil.psi(getNode().getLastChildNode());
    }

    @Override
    public PsiElement getNextSibling() {
        return SharedImplUtil.psi(getNode().getTreeNext());
    }

    @Override
    public PsiElement getPrevSibling() {
        return SharedImplUtil.psi(getNode().getTreePrev());
    }

    @Override
    public PsiFile getContainingFile() {
        return SharedImplUtil.getContainingFile(getNode());
    }

    @Override
    public TextRange getTextRange() {
        return getNode().getTextRange();
    }

    @Override
    public int getStartOffsetInParent() {
        ASTNode node = getNode();
        ASTNode parent = node.getTreeParent();
        return parent == null ? 0 : node.getStartOffset() - parent.getStartOffset();
    }

    @Override
    public int getTextLength() {
        return getNode().getTextLength();
    }

    @Override
    public PsiElement findElementAt(int offset) {
        return SharedImplUtil.findElementAt(getNode(), offset);
    }

    @Override
    public int getTextOffset() {
        return getNode().getStartOffset();
    }

    @Override
    public String getText() {
        return getNode().getText();
    }

    @Override
    public void acceptChildren(PsiElementVisitor visitor) {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
    }

    @Override
    public PsiElement copy() {
        return SharedImplUtil.copy(this);
    }

    @Override
    public PsiElement add(PsiElement element) {
        return SharedImplUtil.addBefore(this, element, null);
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addBefore(this, element, anchor);
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addAfter(this, element, anchor);
    }

    @Override
    public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
        return SharedImplUtil.addRangeAfter(this, first, last, anchor);
    }

    @Override
    public void delete() {
        SharedImplUtil.delete(this);
    }

    @Override
    public PsiElement replace(PsiElement newElement) {
        return SharedImplUtil.replace(this, newElement);
    }

    @Override
    public boolean isValid() {
        return SharedImplUtil.isValid(getNode());
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isPhysical() {
        return SharedImplUtil.isPhysical(getNode());
    }

    protected <T extends PsiElement> T findChildByClass(Class<T> aClass) {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) return aClass.cast(child);
        }
        return null;
    }

    protected <T extends PsiElement> T findNotNullChildByClass(Class<T> aClass) {
        T child = findChildByClass(aClass);
        if (child == null) throw new IllegalStateException("No " + aClass.getSimpleName() + " in " + this);
        return child;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getNode().getElementType() + ")";
    }

    /** The first child node of that type, as PSI; null when there is none. */
    protected @org.jetbrains.annotations.Nullable PsiElement findChildByType(@org.jetbrains.annotations.NotNull com.intellij.psi.tree.IElementType type) {
        ASTNode node = getNode().findChildByType(type);
        return node == null ? null : node.getPsi();
    }

    protected @org.jetbrains.annotations.NotNull PsiElement findNotNullChildByType(@org.jetbrains.annotations.NotNull com.intellij.psi.tree.IElementType type) {
        PsiElement child = findChildByType(type);
        if (child == null) throw new IllegalStateException("No child of type " + type + " in " + this);
        return child;
    }
}
