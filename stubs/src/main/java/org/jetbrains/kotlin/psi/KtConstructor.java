// Stand-in for the Kotlin plug-in's KtConstructor: a primary or secondary constructor.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;

public abstract class KtConstructor extends KtCallableDeclarationImpl implements KtFunction {
    protected KtConstructor(com.intellij.lang.ASTNode node) { super(node); }

    public KtClassOrObject getContainingClassOrObject() {
        for (PsiElement p = getParent(); p != null; p = p.getParent()) if (p instanceof KtClassOrObject c) return c;
        return null;
    }

    @Override public String getName() { KtClassOrObject c = getContainingClassOrObject(); return c == null ? null : c.getName(); }
    @Override public boolean isLocal() { return false; }
    @Override public KtExpression getBodyExpression() { return findChildByClass(KtBlockExpression.class); }
}
