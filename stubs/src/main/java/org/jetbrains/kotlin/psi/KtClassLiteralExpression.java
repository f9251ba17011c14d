// Stand-in for the Kotlin plug-in's KtClassLiteralExpression: Type::class.
package org.jetbrains.kotlin.psi;

public class KtClassLiteralExpression extends KtExpressionImpl {
    public KtClassLiteralExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getReceiverExpression() { return findChildByClass(KtExpression.class); }
}
