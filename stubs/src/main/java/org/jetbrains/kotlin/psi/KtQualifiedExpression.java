// Stand-in for the Kotlin plug-in's KtQualifiedExpression: a receiver, a dot or safe-call, and a selector.
package org.jetbrains.kotlin.psi;

import java.util.List;

public abstract class KtQualifiedExpression extends KtExpressionImpl {
    protected KtQualifiedExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getReceiverExpression() { List<KtExpression> parts = findChildrenByClass(KtExpression.class); return parts.isEmpty() ? null : parts.get(0); }

    public KtExpression getSelectorExpression() { List<KtExpression> parts = findChildrenByClass(KtExpression.class); return parts.size() < 2 ? null : parts.get(1); }
}
