// Stand-in for the Kotlin plug-in's KtPropertyDelegate: the "by" clause of a delegated property.
package org.jetbrains.kotlin.psi;

public class KtPropertyDelegate extends KtElementImpl {
    public KtPropertyDelegate(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getExpression() { return findChildByClass(KtExpression.class); }
}
