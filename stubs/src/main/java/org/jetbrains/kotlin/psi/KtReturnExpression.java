// Stand-in for the Kotlin plug-in's KtReturnExpression: return with its optional value.
package org.jetbrains.kotlin.psi;

public class KtReturnExpression extends KtExpressionImpl {
    public KtReturnExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getReturnedExpression() { return findChildByClass(KtExpression.class); }
}
