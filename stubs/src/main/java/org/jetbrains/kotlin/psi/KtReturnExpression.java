// Stand-in for the Kotlin plug-in's KtReturnExpression: return with its optional value.
package org.jetbrains.kotlin.psi;

public class KtReturnExpression extends KtExpressionImpl {
    protected KtReturnExpression() {}

    public KtExpression getReturnedExpression() { return findChildByClass(KtExpression.class); }
}
