// Stand-in for the Kotlin plug-in's KtExpressionImpl: an expression node that holds its parts.
package org.jetbrains.kotlin.psi;

public class KtExpressionImpl extends KtElementImpl implements KtExpression {
    public KtExpressionImpl(com.intellij.lang.ASTNode node) { super(node); }
}
