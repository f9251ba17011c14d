// Stand-in for the Kotlin plug-in's KtClassLiteralExpression: Type::class.
package org.jetbrains.kotlin.psi;

public class KtClassLiteralExpression extends KtExpressionImpl {
    protected KtClassLiteralExpression() {}

    public KtExpression getReceiverExpression() { return findChildByClass(KtExpression.class); }
}
