// Stand-in for the Kotlin plug-in's KtNamedFunction: a fun declaration with parameters, type and body.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtNamedFunction extends KtCallableDeclarationImpl implements KtFunction {
    public KtNamedFunction(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtExpression getBodyExpression() {
        boolean afterParams = false;
        for (PsiElement child : childList()) {
            if (child instanceof KtParameterList) afterParams = true;
            else if (afterParams && child instanceof KtExpression e && !(child instanceof KtTypeReference)) return e;
        }
        return null;
    }

    @Override public boolean isLocal() {
        PsiElement parent = getParent();
        return !(parent instanceof KtFile || parent instanceof KtClassBody);
    }

    public boolean isTopLevel() { return getParent() instanceof KtFile; }

    public PsiElement getEqualsToken() {
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.EQ)) return child;
        return null;
    }

    public KtExpression getInitializer() { return getEqualsToken() == null ? null : getBodyExpression(); }
}
