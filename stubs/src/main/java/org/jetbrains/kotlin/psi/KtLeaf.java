// Stand-in for the Kotlin plug-in's leaf nodes: a token of a Kotlin syntax tree with its text and kind.
package org.jetbrains.kotlin.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.kotlin.idea.KotlinLanguage;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtLeaf extends UserDataHolderBase implements PsiElement {
    private final IElementType type;
    private final String text;
    PsiElement parent;

    public KtLeaf(String text) { this(KtTokens.tokenOf(text), text); }
    public KtLeaf(IElementType type, String text) { this.type = type; this.text = text; }

    public IElementType getElementType() { return type; }

    @Override public Project getProject() { return parent == null ? null : parent.getProject(); }
    @Override public Language getLanguage() { return KotlinLanguage.INSTANCE; }
    @Override public PsiManager getManager() { return parent == null ? null : parent.getManager(); }
    @Override public PsiElement[] getChildren() { return PsiElement.EMPTY_ARRAY; }
    @Override public PsiElement getParent() { return parent; }
    @Override public PsiElement getFirstChild() { return null; }
    @Override public PsiElement getLastChild() { return null; }
    @Override public PsiElement getNextSibling() { return KtElementImpl.sibling(this, 1); }
    @Override public PsiElement getPrevSibling() { return KtElementImpl.sibling(this, -1); }
    @Override public PsiFile getContainingFile() { return parent == null ? null : parent instanceof PsiFile f ? f : parent.getContainingFile(); }
    @Override public int getStartOffsetInParent() { return KtElementImpl.offsetInParent(this); }
    @Override public TextRange getTextRange() { return TextRange.from(getTextOffset(), getTextLength()); }
    @Override public int getTextLength() { return text.length(); }
    @Override public PsiElement findElementAt(int offset) { return this; }
    @Override public int getTextOffset() { return getStartOffsetInParent() + (parent == null ? 0 : parent.getTextOffset()); }
    @Override public String getText() { return text; }
    @Override public void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }
    @Override public void acceptChildren(PsiElementVisitor visitor) {}
    @Override public PsiElement copy() { return new KtLeaf(type, text); }
    @Override public PsiElement add(PsiElement element) { throw new UnsupportedOperationException("a token has no parts"); }
    @Override public PsiElement addBefore(PsiElement element, PsiElement anchor) { throw new UnsupportedOperationException("a token has no parts"); }
    @Override public PsiElement addAfter(PsiElement element, PsiElement anchor) { throw new UnsupportedOperationException("a token has no parts"); }
    @Override public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) { throw new UnsupportedOperationException("a token has no parts"); }
    @Override public void delete() { KtElementImpl.detach(this); }
    @Override public PsiElement replace(PsiElement newElement) { return KtElementImpl.replaceIn(this, newElement); }
    @Override public boolean isValid() { return true; }
    @Override public boolean isWritable() { return true; }
    @Override public boolean isPhysical() { return parent != null && parent.isPhysical(); }
    @Override public String toString() { return "KtLeaf(" + type + ")"; }
}
