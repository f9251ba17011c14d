// Stand-in for the Kotlin plug-in's KtLambdaArgument: a lambda written after a call's parentheses.
package org.jetbrains.kotlin.psi;

public class KtLambdaArgument extends KtValueArgument {
    public KtLambdaArgument(com.intellij.lang.ASTNode node) { super(node); }

    public KtLambdaExpression getLambdaExpression() { return findChildByClass(KtLambdaExpression.class); }
}
