// Stand-in for the Kotlin plug-in's KtSimpleNameExpression: an expression that is one name.
package org.jetbrains.kotlin.psi;

import org.jetbrains.kotlin.name.Name;

public abstract class KtSimpleNameExpression extends KtExpressionImpl implements KtReferenceExpression {
    protected KtSimpleNameExpression(com.intellij.lang.ASTNode node) { super(node); }

    public String getReferencedName() { return KtPsiUtil.unquoteIdentifier(getText().trim()); }
    /**
     * A receiver is found only when this name is the direct selector of a qualified expression.
     * The Kotlin plug-in also looks through a call, as in a.f().
     */
    public KtExpression getReceiverExpression() {
        return getParent() instanceof KtQualifiedExpression q && q.getSelectorExpression() == this ? q.getReceiverExpression() : null;
    }
}
