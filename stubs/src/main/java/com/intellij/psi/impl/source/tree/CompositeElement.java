// Stand-in for the IntelliJ Platform's CompositeElement: a syntax tree node with children; its text is theirs.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends TreeElement {
    private TreeElement firstChild;
    private TreeElement lastChild;
    private volatile PsiElement psi;

    public CompositeElement(IElementType type) {
        super(type);
    }

    @Override
    public TreeElement getFirstChildNode() {
        return firstChild;
    }

    @Override
    public TreeElement getLastChildNode() {
        return lastChild;
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        appendText(sb);
        return sb.toString();
    }

    void appendText(StringBuilder sb) {
        for (TreeElement child = firstChild; child != null; child = child.next) {
            if (child instanceof CompositeElement) ((CompositeElement) child).appendText(sb);
            else sb.append(child.getText());
        }
    }

    @Override
    public int getTextLength() {
        int length = 0;
        for (TreeElement child = firstChild; child != null; child = child.next) length += child.getTextLength();
        return length;
    }

    @Override
    public ASTNode[] getChildren(TokenSet filter) {
        List<ASTNode> result = new ArrayList<>();
        for (TreeElement child = firstChild; child != null; child = child.next) {
            if (filter == null || filter.contains(child.getElementType())) result.add(child);
        }
        return result.toArray(ASTNode.EMPTY_ARRAY);
    }

    @Override
    public ASTNode findChildByType(IElementType type) {
        for (TreeElement child = firstChild; child != null; child = child.next) {
            if (child.getElementType() == type) return child;
        }
        return null;
    }

    @Override
    public ASTNode findChildByType(TokenSet typesSet) {
        for (TreeElement child = firstChild; child != null; child = child.next) {
            if (typesSet.contains(child.getElementType())) return child;
        }
        return null;
    }

    @Override
    public ASTNode findLeafElementAt(int offset) {
        int start = 0;
        for (TreeElement child = firstChild; child != null; child = child.next) {
            int length = child.getTextLength();
            if (offset < start + length) return child.findLeafElementAt(offset - start);
            start += length;
        }
        return null;
    }

    /** Appends a child without marking the tree changed: for building a tree. */
    public void rawAddChild(TreeElement child) {
        if (child.parent != null) child.parent.rawRemove(child);
        child.parent = this;
        child.prev = lastChild;
        child.next = null;
        if (lastChild != null) lastChild.next = child;
        else firstChild = child;
        lastChild = child;
    }

    /** Appends the node without marking the tree changed. */
    public void rawAddChildren(ASTNode child) {
        // Moves just this one node, unlike the platform, where rawAddChildren also brings every
        // sibling that follows it.
        rawAddChild((TreeElement) child);
    }

    /** Puts the node before the anchor (at the end when null) without marking the tree changed. */
    public void rawAddChildrenBefore(TreeElement child, TreeElement anchorBefore) {
        // Moves just this one node, unlike the platform, where the whole chain of following
        // siblings is inserted before the anchor.
        rawInsertBefore(child, anchorBefore);
    }

    private void rawInsertBefore(TreeElement child, TreeElement anchor) {
        if (anchor == null) {
            rawAddChild(child);
            return;
        }
        if (child.parent != null) child.parent.rawRemove(child);
        child.parent = this;
        child.next = anchor;
        child.prev = anchor.prev;
        if (anchor.prev != null) anchor.prev.next = child;
        else firstChild = child;
        anchor.prev = child;
    }

    void rawRemove(TreeElement child) {
        if (child.prev != null) child.prev.next = child.next;
        else firstChild = child.next;
        if (child.next != null) child.next.prev = child.prev;
        else lastChild = child.prev;
        child.parent = null;
        child.next = null;
        child.prev = null;
    }

    @Override
    public void addChild(ASTNode child) {
        addChild(child, null);
    }

    @Override
    public void addChild(ASTNode child, ASTNode anchorBefore) {
        // The anchor is not checked to be a child of this node, unlike the platform, which asserts
        // that it is.
        rawInsertBefore((TreeElement) child, (TreeElement) anchorBefore);
        subtreeChanged();
    }

    @Override
    public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
        TreeElement child = (TreeElement) firstChild;
        while (child != null && child != firstChildToNotAdd) {
            TreeElement following = child.next;
            rawInsertBefore(child, (TreeElement) anchorBefore);
            child = following;
        }
        subtreeChanged();
    }

    @Override
    public void removeChild(ASTNode child) {
        rawRemove((TreeElement) child);
        subtreeChanged();
    }

    @Override
    public void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
        TreeElement child = (TreeElement) firstNodeToRemove;
        while (child != null && child != firstNodeToKeep) {
            TreeElement following = child.next;
            rawRemove(child);
            child = following;
        }
        subtreeChanged();
    }

    @Override
    public void replaceChild(ASTNode oldChild, ASTNode newChild) {
        TreeElement anchor = ((TreeElement) oldChild).next;
        rawRemove((TreeElement) oldChild);
        rawInsertBefore((TreeElement) newChild, anchor);
        subtreeChanged();
    }

    @Override
    public ASTNode copyElement() {
        CompositeElement copy = ASTFactory.composite(getElementType());
        for (TreeElement child = firstChild; child != null; child = child.next) {
            copy.rawAddChild((TreeElement) child.copyElement());
        }
        return copy;
    }

    @Override
    public PsiElement getPsi() {
        PsiElement result = psi;
        if (result == null) {
            synchronized (this) {
                if (psi == null) psi = ASTFactory.createPsi(this);
                result = psi;
            }
        }
        return result;
    }

    /** Binds the PSI element that stands for this node. */
    public void setPsi(PsiElement psi) {
        this.psi = psi;
    }
}
