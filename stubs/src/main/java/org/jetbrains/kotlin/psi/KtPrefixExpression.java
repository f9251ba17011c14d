// Stand-in for the Kotlin plug-in's KtPrefixExpression: a prefix operator and its operand, as in -1.
package org.jetbrains.kotlin.psi;

public class KtPrefixExpression extends KtExpressionImpl {
    public KtPrefixExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtOperationReferenceExpression getOperationReference() { return findChildByClass(KtOperationReferenceExpression.class); }
}
