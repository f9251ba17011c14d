// Stand-in for the Kotlin plug-in's KtParameter: a function or constructor parameter, maybe a val or var.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtParameter extends KtCallableDeclarationImpl {
    public KtParameter(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getDefaultValue() {
        boolean afterEq = false;
        for (PsiElement child : childList()) {
            if (KtElementImpl.isToken(child, KtTokens.EQ)) afterEq = true;
            else if (afterEq && child instanceof KtExpression e) return e;
        }
        return null;
    }

    public PsiElement getEqualsToken() { return findToken(KtTokens.EQ); }

    public boolean hasDefaultValue() { return getDefaultValue() != null; }

    public PsiElement getValOrVarKeyword() {
        for (PsiElement child : childList()) if ((KtElementImpl.isToken(child, KtTokens.VAL_KEYWORD) || KtElementImpl.isToken(child, KtTokens.VAR_KEYWORD))) return child;
        return null;
    }

    public boolean hasValOrVar() { return getValOrVarKeyword() != null; }

    public boolean isMutable() { PsiElement k = getValOrVarKeyword(); return k != null && k.getText().equals("var"); }
}
