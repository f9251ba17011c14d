// Stand-in for the Kotlin plug-in's KtBlockExpression: braces with the statements between them.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtBlockExpression extends KtExpressionImpl {
    protected KtBlockExpression() {}

    public List<KtExpression> getStatements() { return findChildrenByClass(KtExpression.class); }

    public PsiElement getLBrace() {
        for (PsiElement child : childList()) if (child instanceof KtLeaf l && l.getElementType() == KtTokens.LBRACE) return l;
        return null;
    }

    public PsiElement getRBrace() {
        PsiElement result = null;
        for (PsiElement child : childList()) if (child instanceof KtLeaf l && l.getElementType() == KtTokens.RBRACE) result = l;
        return result;
    }

    public KtExpression getFirstStatement() { List<KtExpression> s = getStatements(); return s.isEmpty() ? null : s.get(0); }
}
