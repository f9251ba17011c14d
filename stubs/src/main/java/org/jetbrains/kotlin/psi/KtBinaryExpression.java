// Stand-in for the Kotlin plug-in's KtBinaryExpression: left operand, operator and right operand.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.tree.IElementType;
import java.util.List;

public class KtBinaryExpression extends KtExpressionImpl {
    public KtBinaryExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getLeft() { List<KtExpression> parts = findChildrenByClass(KtExpression.class); return parts.isEmpty() ? null : parts.get(0); }
    public KtExpression getRight() { List<KtExpression> parts = findChildrenByClass(KtExpression.class); return parts.size() < 2 ? null : parts.get(1); }
    public KtOperationReferenceExpression getOperationReference() { return findChildByClass(KtOperationReferenceExpression.class); }
    public IElementType getOperationToken() { KtOperationReferenceExpression op = getOperationReference(); return op == null ? null : op.getOperationSignTokenType(); }
}
