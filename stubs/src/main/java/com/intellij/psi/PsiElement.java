// Stand-in for the IntelliJ Platform's PsiElement: a node of a file's syntax tree with its text and parts.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

import javax.swing.Icon;

public interface PsiElement extends UserDataHolder {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    Language getLanguage();

    PsiManager getManager();

    PsiElement[] getChildren();

    PsiElement getParent();

    PsiElement getFirstChild();

    PsiElement getLastChild();

    PsiElement getNextSibling();

    PsiElement getPrevSibling();

    PsiFile getContainingFile();

    TextRange getTextRange();

    int getStartOffsetInParent();

    int getTextLength();

    PsiElement findElementAt(int offset);

    /** The reference at the offset (in this element): the first whose range holds it, from the element there up to this one. */
    default PsiReference findReferenceAt(int offset) {
        PsiElement leaf = findElementAt(offset);
        if (leaf == null) return null;
        int at = getTextRange().getStartOffset() + offset;
        for (PsiElement e = leaf; e != null; e = e.getParent()) {
            int start = e.getTextRange().getStartOffset();
            for (PsiReference reference : e.getReferences()) {
                if (reference.getRangeInElement().shiftRight(start).containsOffset(at)) return reference;
            }
            if (e == this) break;
        }
        return null;
    }

    int getTextOffset();

    String getText();

    default PsiElement getNavigationElement() {
        return this;
    }

    default PsiElement getOriginalElement() {
        return this;
    }

    void accept(PsiElementVisitor visitor);

    void acceptChildren(PsiElementVisitor visitor);

    PsiElement copy();

    PsiElement add(PsiElement element);

    PsiElement addBefore(PsiElement element, PsiElement anchor);

    PsiElement addAfter(PsiElement element, PsiElement anchor);

    PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor);

    void delete();

    PsiElement replace(PsiElement newElement);

    boolean isValid();

    boolean isWritable();

    default PsiReference getReference() {
        return null;
    }

    default PsiReference[] getReferences() {
        PsiReference reference = getReference();
        return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
    }

    default PsiElement getContext() {
        return getParent();
    }

    boolean isPhysical();

    /**
     * Always the whole project here, while the platform derives the resolve scope from the
     * element's containing file and module.
     */
    default GlobalSearchScope getResolveScope() {
        return GlobalSearchScope.allScope(getProject());
    }

    default SearchScope getUseScope() {
        return GlobalSearchScope.allScope(getProject());
    }

    default boolean isEquivalentTo(PsiElement another) {
        return this == another;
    }

    /**
     * Null in this stub for every element that does not override it, while platform PSI elements
     * return their AST node.
     */
    default ASTNode getNode() {
        return null;
    }

    default boolean textMatches(CharSequence text) {
        return getText().contentEquals(text);
    }

    default Icon getIcon(int flags) {
        return null;
    }

    default TextRange getTextRangeInParent() {
        return TextRange.from(getStartOffsetInParent(), getTextLength());
    }
}
