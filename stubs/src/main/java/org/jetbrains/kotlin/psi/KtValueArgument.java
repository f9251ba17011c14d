// Stand-in for the Kotlin plug-in's KtValueArgument: one argument of a call, with its optional name.
package org.jetbrains.kotlin.psi;

public class KtValueArgument extends KtElementImpl {
    public KtValueArgument(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getArgumentExpression() { return findChildByClass(KtExpression.class); }
    public KtValueArgumentName getArgumentName() { return findChildByClass(KtValueArgumentName.class); }
    public boolean isNamed() { return getArgumentName() != null; }
}
