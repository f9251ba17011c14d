// Stand-in for the Kotlin plug-in's KtConstantExpression: a number, character, boolean or null literal.
package org.jetbrains.kotlin.psi;

public class KtConstantExpression extends KtExpressionImpl {
    public KtConstantExpression(com.intellij.lang.ASTNode node) { super(node); }
}
