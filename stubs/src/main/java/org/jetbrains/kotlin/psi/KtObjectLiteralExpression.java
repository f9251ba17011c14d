// Stand-in for the Kotlin plug-in's KtObjectLiteralExpression: an anonymous object expression.
package org.jetbrains.kotlin.psi;

public class KtObjectLiteralExpression extends KtExpressionImpl {
    public KtObjectLiteralExpression(com.intellij.lang.ASTNode node) { super(node); }
}
