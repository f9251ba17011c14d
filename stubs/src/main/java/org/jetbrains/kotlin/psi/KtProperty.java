// Stand-in for the Kotlin plug-in's KtProperty: a val or var with its type, initializer and accessors.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtProperty extends KtCallableDeclarationImpl {
    public KtProperty(com.intellij.lang.ASTNode node) { super(node); }

    public boolean isVar() {
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.VAR_KEYWORD)) return true;
        return false;
    }

    public boolean isLocal() { return !(getParent() instanceof KtClassBody || getParent() instanceof KtFile); }

    public boolean isTopLevel() { return getParent() instanceof KtFile; }

    public KtExpression getInitializer() {
        boolean afterEq = false;
        for (PsiElement child : childList()) {
            if (KtElementImpl.isToken(child, KtTokens.EQ)) afterEq = true;
            else if (afterEq && child instanceof KtExpression e && !(child instanceof KtPropertyAccessor)) return e;
        }
        return null;
    }

    public boolean hasInitializer() { return getInitializer() != null; }

    public KtExpression setInitializer(KtExpression initializer) {
        KtExpression old = getInitializer();
        if (initializer == null) {
            if (old != null) {
                PsiElement eq = old.getPrevSibling();
                while (eq != null && !(KtElementImpl.isToken(eq, KtTokens.EQ))) eq = eq.getPrevSibling();
                if (eq != null) eq.delete();
                old.delete();
            }
            return null;
        }
        if (old != null) return (KtExpression) old.replace(initializer);
        PsiElement anchor = getTypeReference() != null ? getTypeReference() : getNameIdentifier();
        PsiElement eq = addAfter(KtElementImpl.leaf(KtTokens.EQ, " = "), anchor);
        return (KtExpression) addAfter(initializer, eq);
    }

    public KtPropertyDelegate getDelegate() { return findChildByClass(KtPropertyDelegate.class); }

    public List<KtPropertyAccessor> getAccessors() { return findChildrenByClass(KtPropertyAccessor.class); }

    public KtPropertyAccessor getGetter() {
        for (KtPropertyAccessor a : getAccessors()) if (a.isGetter()) return a;
        return null;
    }

    public KtPropertyAccessor getSetter() {
        for (KtPropertyAccessor a : getAccessors()) if (a.isSetter()) return a;
        return null;
    }

    public PsiElement getValOrVarKeyword() {
        for (PsiElement child : childList()) if ((KtElementImpl.isToken(child, KtTokens.VAL_KEYWORD) || KtElementImpl.isToken(child, KtTokens.VAR_KEYWORD))) return child;
        return null;
    }
}
