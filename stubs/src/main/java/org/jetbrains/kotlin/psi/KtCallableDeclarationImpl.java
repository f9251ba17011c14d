// Stand-in for the Kotlin plug-in's callable declarations: type, receiver, parameters and type parameters as parts.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.lexer.KtTokens;

public abstract class KtCallableDeclarationImpl extends KtNamedDeclarationImpl implements KtCallableDeclaration {
    protected KtCallableDeclarationImpl(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtTypeParameterList getTypeParameterList() { return findChildByClass(KtTypeParameterList.class); }
    @Override public KtParameterList getValueParameterList() { return findChildByClass(KtParameterList.class); }

    /** The type written before the name and its dot, as in fun String.foo(). */
    @Override public KtTypeReference getReceiverTypeReference() {
        PsiElement name = getNameIdentifier();
        for (PsiElement child : childList()) {
            if (child == name) return null;
            if (child instanceof KtTypeReference t) return t;
        }
        return null;
    }

    /** The type written after the name and its colon. */
    @Override public KtTypeReference getTypeReference() {
        boolean afterColon = false;
        for (PsiElement child : childList()) {
            if (KtElementImpl.isToken(child, KtTokens.COLON)) afterColon = true;
            else if (afterColon && child instanceof KtTypeReference t) return t;
            else if (KtElementImpl.isToken(child, KtTokens.EQ)) return null;
        }
        return null;
    }

    @Override public KtTypeReference setTypeReference(KtTypeReference typeRef) {
        KtTypeReference old = getTypeReference();
        if (typeRef == null) {
            if (old != null) {
                PsiElement colon = old.getPrevSibling();
                while (colon != null && !(KtElementImpl.isToken(colon, KtTokens.COLON))) colon = colon.getPrevSibling();
                if (colon != null) colon.delete();
                old.delete();
            }
            return null;
        }
        if (old != null) return (KtTypeReference) old.replace(typeRef);
        PsiElement anchor = getValueParameterList() != null ? getValueParameterList() : getNameIdentifier();
        PsiElement colon = addAfter(KtElementImpl.leaf(KtTokens.COLON, ": "), anchor);
        return (KtTypeReference) addAfter(typeRef, colon);
    }
}
