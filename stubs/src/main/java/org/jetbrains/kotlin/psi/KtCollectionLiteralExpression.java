// Stand-in for the Kotlin plug-in's KtCollectionLiteralExpression: [a, b] in an annotation argument.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtCollectionLiteralExpression extends KtExpressionImpl {
    public KtCollectionLiteralExpression(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtExpression> getInnerExpressions() { return findChildrenByClass(KtExpression.class); }
}
