// Stand-in for the IntelliJ Platform's SharedImplUtil: the PsiElement behaviour of elements backed by a syntax tree node.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.ArrayList;
import java.util.List;

public final class SharedImplUtil {
    private SharedImplUtil() {
    }

    public static PsiElement getParent(ASTNode node) {
        ASTNode parent = node.getTreeParent();
        return parent == null ? null : parent.getPsi();
    }

    public static PsiElement psi(ASTNode node) {
        return node == null ? null : node.getPsi();
    }

    public static PsiElement[] getChildren(ASTNode node, boolean compositesOnly) {
        List<PsiElement> result = new ArrayList<>();
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (!compositesOnly || child instanceof CompositeElement) result.add(child.getPsi());
        }
        return result.toArray(PsiElement.EMPTY_ARRAY);
    }

    public static PsiFile getContainingFile(ASTNode node) {
        ASTNode root = node;
        while (root.getTreeParent() != null) root = root.getTreeParent();
        PsiElement psi = root instanceof FileElement ? root.getPsi() : null;
        return psi instanceof PsiFile ? (PsiFile) psi : null;
    }

    public static PsiManager getManager(ASTNode node) {
        PsiFile file = getContainingFile(node);
        return file == null ? null : file.getManager();
    }

    public static boolean isValid(ASTNode node) {
        PsiFile file = getContainingFile(node);
        return file != null && file.isValid();
    }

    public static PsiElement findElementAt(ASTNode node, int offset) {
        ASTNode leaf = node.findLeafElementAt(offset);
        return leaf == null ? null : leaf.getPsi();
    }

    /** A copy of the element, held by a non-physical file of the same project. */
    public static PsiElement copy(PsiElement element) {
        ASTNode copy = element.getNode().copyElement();
        PsiFile file = element.getContainingFile();
        DummyHolder holder = new DummyHolder(file == null ? null : file.getManager(), element.getLanguage(), element);
        holder.getTreeElement().rawAddChild((TreeElement) copy);
        return copy.getPsi();
    }

    private static ASTNode prepare(PsiElement element) {
        ASTNode node = element.getNode();
        if (node == null) throw new UnsupportedOperationException("No syntax tree under " + element);
        return node.getTreeParent() == null ? node : node.copyElement();
    }

    public static PsiElement addBefore(PsiElement parent, PsiElement element, PsiElement anchor) {
        ASTNode node = prepare(element);
        parent.getNode().addChild(node, anchor == null ? null : anchor.getNode());
        return node.getPsi();
    }

    public static PsiElement addAfter(PsiElement parent, PsiElement element, PsiElement anchor) {
        ASTNode node = prepare(element);
        ASTNode before = anchor == null ? parent.getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
        parent.getNode().addChild(node, before);
        return node.getPsi();
    }

    public static PsiElement addRangeAfter(PsiElement parent, PsiElement first, PsiElement last, PsiElement anchor) {
        PsiElement result = null;
        PsiElement insertAfter = anchor;
        for (PsiElement e = first; e != null; e = e.getNextSibling()) {
            PsiElement added = addAfter(parent, e, insertAfter);
            if (result == null) result = added;
            insertAfter = added;
            if (e == last) break;
        }
        return result;
    }

    public static void delete(PsiElement element) {
        ASTNode node = element.getNode();
        ASTNode parent = node.getTreeParent();
        if (parent != null) parent.removeChild(node);
    }

    public static PsiElement replace(PsiElement element, PsiElement newElement) {
        ASTNode node = element.getNode();
        ASTNode parent = node.getTreeParent();
        if (parent == null) throw new UnsupportedOperationException("Cannot replace a root: " + element);
        ASTNode replacement = prepare(newElement);
        parent.replaceChild(node, replacement);
        return replacement.getPsi();
    }

    public static boolean isPhysical(ASTNode node) {
        PsiFile file = getContainingFile(node);
        return file != null && file.isPhysical();
    }

    public static boolean isFileRoot(ASTNode node) {
        return node instanceof FileElement || node.getPsi() instanceof PsiFileImpl;
    }
}
