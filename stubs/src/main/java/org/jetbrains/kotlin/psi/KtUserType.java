// Stand-in for the Kotlin plug-in's KtUserType: a named type with optional qualifier and type arguments.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtUserType extends KtElementImpl implements KtTypeElement {
    public KtUserType(com.intellij.lang.ASTNode node) { super(node); }

    public KtTypeArgumentList getTypeArgumentList() { return findChildByClass(KtTypeArgumentList.class); }
    public List<KtTypeProjection> getTypeArguments() { KtTypeArgumentList l = getTypeArgumentList(); return l == null ? List.of() : l.getArguments(); }
    public KtUserType getQualifier() { return findChildByClass(KtUserType.class); }
    public KtSimpleNameExpression getReferenceExpression() { return findChildByClass(KtSimpleNameExpression.class); }
    public String getReferencedName() { KtSimpleNameExpression e = getReferenceExpression(); return e == null ? null : e.getReferencedName(); }
}
