// Stand-in for the Kotlin plug-in's KtPropertyDelegate: the "by" clause of a delegated property.
package org.jetbrains.kotlin.psi;

public class KtPropertyDelegate extends KtElementImpl {
    protected KtPropertyDelegate() {}

    public KtExpression getExpression() { return findChildByClass(KtExpression.class); }
}
