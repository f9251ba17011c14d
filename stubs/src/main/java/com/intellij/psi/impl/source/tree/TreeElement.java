// Stand-in for the IntelliJ Platform's TreeElement: a syntax tree node linked to its parent and siblings.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public abstract class TreeElement extends UserDataHolderBase implements ASTNode, Cloneable {
    private final IElementType type;
    CompositeElement parent;
    TreeElement next;
    TreeElement prev;

    protected TreeElement(IElementType type) {
        this.type = type;
    }

    @Override
    public IElementType getElementType() {
        return type;
    }

    @Override
    public CompositeElement getTreeParent() {
        return parent;
    }

    @Override
    public TreeElement getTreeNext() {
        return next;
    }

    @Override
    public TreeElement getTreePrev() {
        return prev;
    }

    @Override
    public CharSequence getChars() {
        return getText();
    }

    @Override
    public boolean textContains(char c) {
        return getText().indexOf(c) >= 0;
    }

    public int getStartOffsetInParent() {
        int offset = 0;
        for (TreeElement e = prev; e != null; e = e.prev) offset += e.getTextLength();
        return offset;
    }

    /**
     * The offset is recomputed on every call. It sums the text lengths of all earlier siblings at
     * each level up to the root. The platform's TreeElement instead caches each node's offset in
     * its parent, so here the cost grows with the size of the tree.
     */
    @Override
    public int getStartOffset() {
        int offset = 0;
        for (TreeElement e = this; e.parent != null; e = e.parent) offset += e.getStartOffsetInParent();
        return offset;
    }

    @Override
    public TextRange getTextRange() {
        int start = getStartOffset();
        return new TextRange(start, start + getTextLength());
    }

    public FileElement getFileElement() {
        TreeElement e = this;
        while (e.parent != null) e = e.parent;
        return e instanceof FileElement ? (FileElement) e : null;
    }

    /** Called after this subtree changed: the file counts a modification and drops what it derived from its text. */
    protected void subtreeChanged() {
        FileElement file = getFileElement();
        if (file != null) file.changed();
    }

    /** Takes this node out of its parent without marking the tree changed. */
    public void rawRemove() {
        if (parent != null) parent.rawRemove(this);
    }

    /** Puts the node right after this one, without marking the tree changed. */
    public void rawInsertAfterMe(ASTNode node) {
        if (parent == null) throw new IllegalStateException("No parent: " + this);
        parent.rawAddChildrenBefore((TreeElement) node, next);
    }

    @Override
    public ASTNode[] getChildren(TokenSet filter) {
        return ASTNode.EMPTY_ARRAY;
    }

    @Override
    public TreeElement getFirstChildNode() {
        return null;
    }

    @Override
    public TreeElement getLastChildNode() {
        return null;
    }

    @Override
    public ASTNode findChildByType(IElementType type) {
        return null;
    }

    @Override
    public ASTNode findChildByType(TokenSet typesSet) {
        return null;
    }

    @Override
    public void addChild(ASTNode child) {
        throw new UnsupportedOperationException("A leaf has no children: " + this);
    }

    @Override
    public void addChild(ASTNode child, ASTNode anchorBefore) {
        addChild(child);
    }

    @Override
    public void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore) {
        addChild(com.intellij.lang.ASTFactory.leaf(leafType, leafText), anchorBefore);
    }

    @Override
    public void removeChild(ASTNode child) {
        throw new UnsupportedOperationException("A leaf has no children: " + this);
    }

    @Override
    public void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
        throw new UnsupportedOperationException("A leaf has no children: " + this);
    }

    @Override
    public void replaceChild(ASTNode oldChild, ASTNode newChild) {
        throw new UnsupportedOperationException("A leaf has no children: " + this);
    }

    @Override
    public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
        throw new UnsupportedOperationException("A leaf has no children: " + this);
    }

    @Override
    public <T extends PsiElement> T getPsi(Class<T> clazz) {
        PsiElement psi = getPsi();
        return clazz.isInstance(psi) ? clazz.cast(psi) : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ")";
    }
}
