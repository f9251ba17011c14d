// Stand-in for the Kotlin plug-in's KtBlockExpression: braces with the statements between them.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtBlockExpression extends KtExpressionImpl {
    public KtBlockExpression(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtExpression> getStatements() { return findChildrenByClass(KtExpression.class); }

    public PsiElement getLBrace() {
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.LBRACE)) return child;
        return null;
    }

    public PsiElement getRBrace() {
        PsiElement result = null;
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.RBRACE)) result = child;
        return result;
    }
}
