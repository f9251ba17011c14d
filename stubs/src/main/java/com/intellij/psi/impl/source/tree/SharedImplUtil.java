// Stand-in for the IntelliJ Platform's SharedImplUtil: the PsiElement behaviour of elements backed by a syntax tree node.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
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
        separate(node);
        layOut(node);
        return node.getPsi();
    }

    public static PsiElement addAfter(PsiElement parent, PsiElement element, PsiElement anchor) {
        ASTNode node = prepare(element);
        ASTNode before = anchor == null ? parent.getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
        parent.getNode().addChild(node, before);
        separate(node);
        layOut(node);
        return node.getPsi();
    }

    /**
     * Java text put in a tree gets white space where it would run into its neighbours: a space between words, a line
     * break after a comment, and an annotation of a declaration on a line of its own (of a parameter or variable, a
     * space after it).
     */
    private static void separate(ASTNode node) {
        ASTNode parent = node.getTreeParent();
        if (parent == null || node.getTextLength() == 0 || node.getPsi() instanceof PsiWhiteSpace
                || !parent.getElementType().getLanguage().isKindOf(JavaLanguage.INSTANCE)) return;
        String before = separator(neighbour(node, false), edge(node, true), node, false);
        if (before != null) {
            ASTNode at = node;
            while (at.getTreePrev() == null && at.getTreeParent().getTreeParent() != null) at = at.getTreeParent();
            at.getTreeParent().addChild(ASTFactory.whitespace(before), at);
        }
        String after = separator(edge(node, false), neighbour(node, true), node, true);
        if (after != null) {
            ASTNode at = node;
            while (at.getTreeNext() == null && at.getTreeParent().getTreeParent() != null) at = at.getTreeParent();
            at.getTreeParent().addChild(ASTFactory.whitespace(after), at.getTreeNext());
        }
    }

    /** Java put in a tree is laid out as the host's formatter does with what PSI adds (white space only). */
    public static void layOut(ASTNode node) {
        TreeElement added = (TreeElement) node;
        if (added.getTextLength() > 0) com.intellij.psi.codeStyle.JavaLayout.format(added, added.getStartOffset(), added.getStartOffset() + added.getTextLength(), false);
    }

    /** The white space needed between two leaves on the near or far side of the added node, or null. */
    private static String separator(ASTNode left, ASTNode right, ASTNode added, boolean afterAdded) {
        if (left == null || right == null || left.getPsi() instanceof PsiWhiteSpace || right.getPsi() instanceof PsiWhiteSpace) return null;
        if (left.getPsi() instanceof PsiComment) return "\n" + lineIndent(right.getText().equals("}") ? right.getTreeParent() : left);
        PsiElement psi = added.getPsi();
        if (psi instanceof PsiAnnotation && psi.getParent() instanceof PsiModifierList
                && (afterAdded || PsiTreeUtil.isAncestor(psi.getParent(), left.getPsi(), true))) {
            PsiElement owner = psi.getParent().getParent();
            return owner instanceof PsiClass || owner instanceof PsiMethod || owner instanceof PsiField ? "\n" + lineIndent(owner.getNode()) : " ";
        }
        String l = left.getText(), r = right.getText();
        return Character.isJavaIdentifierPart(l.charAt(l.length() - 1)) && Character.isJavaIdentifierPart(r.charAt(0)) ? " " : null;
    }

    /** The first or last non-empty leaf of the node, or null. */
    private static ASTNode edge(ASTNode node, boolean first) {
        if (node.getTextLength() == 0) return null;
        ASTNode at = node;
        while (at.getFirstChildNode() != null) {
            ASTNode child = first ? at.getFirstChildNode() : at.getLastChildNode();
            while (child.getTextLength() == 0) child = first ? child.getTreeNext() : child.getTreePrev();
            at = child;
        }
        return at;
    }

    /** The non-empty leaf just after or before the node in its tree, or null. */
    private static ASTNode neighbour(ASTNode node, boolean next) {
        for (ASTNode at = node; at != null; at = at.getTreeParent()) {
            for (ASTNode s = next ? at.getTreeNext() : at.getTreePrev(); s != null; s = next ? s.getTreeNext() : s.getTreePrev()) {
                if (s.getTextLength() > 0) return edge(s, next);
            }
        }
        return null;
    }

    /** The white space at the start of the line the node starts on in its tree. */
    public static String lineIndent(ASTNode node) {
        ASTNode root = node;
        while (root.getTreeParent() != null) root = root.getTreeParent();
        String text = root.getText();
        int offset = node.getStartOffset();
        int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
        int end = lineStart;
        while (end < offset && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
        return text.substring(lineStart, end);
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

    /**
     * Removes the element. In Java, as the host does: the only expression of a statement takes the statement with it, an
     * argument its comma, and a statement, annotation or modifier on its own line the line break next to it.
     */
    public static void delete(PsiElement element) {
        if (element instanceof com.intellij.psi.PsiExpression && element.getParent() instanceof com.intellij.psi.PsiExpressionStatement) {
            element.getParent().delete();
            return;
        }
        ASTNode node = element.getNode();
        ASTNode parent = node.getTreeParent();
        if (parent == null) return;
        if (element instanceof com.intellij.psi.PsiExpression && element.getParent() instanceof com.intellij.psi.PsiExpressionList
                || element instanceof com.intellij.psi.PsiNameValuePair) {
            ASTNode comma = sibling(node, true, ",");
            if (comma == null) comma = sibling(node, false, ",");
            if (comma != null) {
                ASTNode space = comma.getTreeNext();
                if (space != null && space.getPsi() instanceof PsiWhiteSpace) parent.removeChild(space);
                parent.removeChild(comma);
            }
        }
        if (element instanceof com.intellij.psi.PsiStatement) {
            ASTNode before = node.getTreePrev(), after = node.getTreeNext();
            if (before != null && before.getPsi() instanceof PsiWhiteSpace && before.getText().contains("\n")
                    && (after == null || after.getPsi() instanceof PsiWhiteSpace && after.getText().contains("\n"))) {
                parent.removeChild(before);
            }
        } else if (element.getParent() instanceof PsiModifierList) { // a line of its own: the line break after it goes too
            PsiElement before = PsiTreeUtil.prevLeaf(element), after = PsiTreeUtil.nextLeaf(element);
            if (before instanceof PsiWhiteSpace && before.getText().contains("\n") && after instanceof PsiWhiteSpace && after.getText().contains("\n")) {
                after.getNode().getTreeParent().removeChild(after.getNode());
            }
        }
        parent.removeChild(node);
    }

    /** The sibling token with that text next to the node (white space between), or null. */
    private static ASTNode sibling(ASTNode node, boolean next, String text) {
        ASTNode s = next ? node.getTreeNext() : node.getTreePrev();
        while (s != null && s.getPsi() instanceof PsiWhiteSpace) s = next ? s.getTreeNext() : s.getTreePrev();
        return s != null && s.getText().equals(text) ? s : null;
    }

    public static PsiElement replace(PsiElement element, PsiElement newElement) {
        ASTNode node = element.getNode();
        ASTNode parent = node.getTreeParent();
        if (parent == null) throw new UnsupportedOperationException("Cannot replace a root: " + element);
        ASTNode replacement = prepare(newElement);
        parent.replaceChild(node, replacement);
        layOut(replacement);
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
