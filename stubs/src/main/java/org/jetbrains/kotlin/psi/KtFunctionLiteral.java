// Stand-in for the Kotlin plug-in's KtFunctionLiteral: the function inside a lambda's braces.
package org.jetbrains.kotlin.psi;

public class KtFunctionLiteral extends KtCallableDeclarationImpl implements KtFunction {
    public KtFunctionLiteral(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtBlockExpression getBodyExpression() { return findChildByClass(KtBlockExpression.class); }
    @Override public boolean isLocal() { return true; }

    public com.intellij.psi.PsiElement getLBrace() { KtBlockExpression b = getBodyExpression(); return b == null ? findToken(org.jetbrains.kotlin.lexer.KtTokens.LBRACE) : b.getLBrace(); }
    public com.intellij.psi.PsiElement getRBrace() { KtBlockExpression b = getBodyExpression(); return b == null ? findToken(org.jetbrains.kotlin.lexer.KtTokens.RBRACE) : b.getRBrace(); }
}
