// Stand-in for the Kotlin plug-in's KtElementImpl: a Kotlin PSI element over one syntax tree node; its parts are the node's children.
package org.jetbrains.kotlin.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.kotlin.KtNodeType;
import org.jetbrains.kotlin.idea.KotlinLanguage;
import org.jetbrains.kotlin.lexer.KtTokens;

public abstract class KtElementImpl extends ASTWrapperPsiElement implements KtElement {
    protected KtElementImpl(ASTNode node) { super(node); }

    // ---- building ----

    /** A token node of the given kind. */
    public static PsiElement leaf(IElementType type, String text) { return ASTFactory.leaf(type, text).getPsi(); }

    /** A token node whose kind follows from its text. */
    public static PsiElement leaf(String text) { return leaf(KtTokens.tokenOf(text), text); }

    /** A node of the given kind holding the parts in order: strings become tokens, elements are moved in (or copied when they have a parent). */
    public static PsiElement node(KtNodeType type, Object... parts) {
        CompositeElement node = (CompositeElement) type.createCompositeNode();
        for (Object part : parts) {
            if (part == null) continue;
            ASTNode child = part instanceof PsiElement e ? e.getNode() : ASTFactory.leaf(KtTokens.tokenOf(part.toString()), part.toString());
            if (child.getTreeParent() != null) child = child.copyElement();
            node.rawAddChild((TreeElement) child);
        }
        return node.getPsi();
    }

    /** As {@link #node}, held by an in-memory file of the project so that it has a project and can be copied. */
    public static PsiElement inHolder(Project project, KtNodeType type, Object... parts) {
        PsiElement element = node(type, parts);
        DummyHolder holder = new DummyHolder(project == null ? null : PsiManager.getInstance(project), KotlinLanguage.INSTANCE, null);
        holder.getTreeElement().rawAddChild((TreeElement) element.getNode());
        return element;
    }

    // ---- reading the parts ----

    public static IElementType tokenType(PsiElement element) {
        ASTNode node = element == null ? null : element.getNode();
        return node == null || node.getFirstChildNode() != null || element instanceof KtElement ? null : node.getElementType();
    }

    public static boolean isToken(PsiElement element, IElementType type) { return tokenType(element) == type; }

    /** Every part, tokens included, in order. */
    List<PsiElement> childList() {
        List<PsiElement> result = new ArrayList<>();
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) result.add(child.getPsi());
        return result;
    }

    protected <T> List<T> findChildrenByClass(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (PsiElement child : childList()) if (kind.isInstance(child)) result.add(kind.cast(child));
        return result;
    }

    protected PsiElement findLeaf(String text) {
        for (PsiElement child : childList()) if (tokenType(child) != null && child.getText().equals(text)) return child;
        return null;
    }

    protected PsiElement findToken(IElementType type) {
        for (PsiElement child : childList()) if (isToken(child, type)) return child;
        return null;
    }

    void appendChild(PsiElement child) { add(child); }

    void insertChild(int index, PsiElement child) {
        List<PsiElement> children = childList();
        if (index >= children.size()) add(child);
        else addBefore(child, children.get(index));
    }

    @Override public KtFile getContainingKtFile() {
        // Gives null when the containing file is not a KtFile, while the Kotlin plug-in's
        // KtElementImpl throws an IllegalStateException there.
        return getContainingFile() instanceof KtFile f ? f : null;
    }

    /**
     * Gives the class name with the element's text, as KtClass(class A), while the Kotlin
     * plug-in's KtElementImpl gives the node's element type name.
     */
    @Override public String toString() { return getClass().getSimpleName() + "(" + getText() + ")"; }
}
