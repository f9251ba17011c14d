// Stand-in for the Kotlin plug-in's KtModifierList: the annotations and modifier keywords before a declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.kotlin.lexer.KtModifierKeywordToken;
import org.jetbrains.kotlin.lexer.KtTokens;

public abstract class KtModifierList extends KtElementImpl implements KtAnnotated {
    protected KtModifierList(com.intellij.lang.ASTNode node) { super(node); }

    @Override public List<KtAnnotationEntry> getAnnotationEntries() { return findChildrenByClass(KtAnnotationEntry.class); }

    public KtModifierListOwner getOwner() { return getParent() instanceof KtModifierListOwner o ? o : null; }

    public List<KtAnnotation> getAnnotations() { return findChildrenByClass(KtAnnotation.class); }

    public PsiElement getModifier(KtModifierKeywordToken modifier) {
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, modifier)) return child;
        return null;
    }

    public boolean hasModifier(KtModifierKeywordToken modifier) { return getModifier(modifier) != null; }

    public void addModifier(KtModifierKeywordToken modifier) {
        if (hasModifier(modifier)) return;
        // Visibility keywords go before the first modifier keyword and all others go at the end,
        // and a conflicting modifier already present is kept. The Kotlin plug-in instead places
        // modifiers in its fixed modifier order and replaces opposing ones, such as public when
        // private is added.
        boolean visibility = modifier == KtTokens.PUBLIC_KEYWORD || modifier == KtTokens.PRIVATE_KEYWORD
            || modifier == KtTokens.PROTECTED_KEYWORD || modifier == KtTokens.INTERNAL_KEYWORD;
        PsiElement anchor = null;
        if (visibility) for (PsiElement child : childList()) if (tokenType(child) instanceof KtModifierKeywordToken) { anchor = child; break; }
        PsiElement added = anchor == null ? add(KtElementImpl.leaf(modifier, modifier.getValue())) : addBefore(KtElementImpl.leaf(modifier, modifier.getValue()), anchor);
        addAfter(KtElementImpl.leaf(KtTokens.WHITE_SPACE, " "), added);
    }

    public void removeModifier(KtModifierKeywordToken modifier) {
        PsiElement leaf = getModifier(modifier);
        if (leaf == null) return;
        PsiElement next = leaf.getNextSibling();
        if (KtElementImpl.isToken(next, KtTokens.WHITE_SPACE)) next.delete();
        leaf.delete();
    }

    public KtAnnotationEntry addAnnotationEntry(KtAnnotationEntry entry) {
        KtAnnotationEntry added = (KtAnnotationEntry) addBefore(entry, getFirstChild());
        addAfter(KtElementImpl.leaf(KtTokens.WHITE_SPACE, "\n"), added);
        return added;
    }
}
