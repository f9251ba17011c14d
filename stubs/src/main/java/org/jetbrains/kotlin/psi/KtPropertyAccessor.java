// Stand-in for the Kotlin plug-in's KtPropertyAccessor: a property's get or set, with optional body.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtPropertyAccessor extends KtDeclarationImpl implements KtDeclarationWithBody {
    public KtPropertyAccessor(com.intellij.lang.ASTNode node) { super(node); }

    private boolean startsWith(String keyword) {
        for (PsiElement child : childList()) if (KtElementImpl.tokenType(child) != null && child.getText().equals(keyword)) return true;
        return false;
    }

    public boolean isGetter() { return startsWith("get"); }
    public boolean isSetter() { return startsWith("set"); }

    @Override public KtExpression getBodyExpression() {
        for (PsiElement child : childList()) if (child instanceof KtExpression e) return e;
        return null;
    }

    public KtProperty getProperty() { return getParent() instanceof KtProperty p ? p : null; }

    @Override public String getName() { return isGetter() ? "get" : "set"; }

    public KtParameterList getParameterList() { return findChildByClass(KtParameterList.class); }
}
