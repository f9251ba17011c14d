// Stand-in for the Kotlin plug-in's KtOperationReferenceExpression: the operator of a binary expression.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class KtOperationReferenceExpression extends KtSimpleNameExpression {
    public KtOperationReferenceExpression(com.intellij.lang.ASTNode node) { super(node); }

    public IElementType getOperationSignTokenType() {
        PsiElement first = getFirstChild();
        return first != null ? KtElementImpl.tokenType(first) : null;
    }
}
