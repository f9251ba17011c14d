// Stand-in for the Kotlin plug-in's KtCallExpression: a call with callee, type arguments, arguments and trailing lambdas.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtCallExpression extends KtExpressionImpl implements KtCallElement, KtReferenceExpression {
    public KtCallExpression(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtExpression getCalleeExpression() { return findChildByClass(KtExpression.class); }
    @Override public KtValueArgumentList getValueArgumentList() { return findChildByClass(KtValueArgumentList.class); }
    @Override public KtTypeArgumentList getTypeArgumentList() { return findChildByClass(KtTypeArgumentList.class); }
    @Override public List<KtLambdaArgument> getLambdaArguments() { return findChildrenByClass(KtLambdaArgument.class); }
}
