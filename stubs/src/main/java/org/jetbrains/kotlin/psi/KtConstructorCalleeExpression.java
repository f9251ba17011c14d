// Stand-in for the Kotlin plug-in's KtConstructorCalleeExpression: the type called by an annotation or super-type call.
package org.jetbrains.kotlin.psi;

public class KtConstructorCalleeExpression extends KtExpressionImpl {
    public KtConstructorCalleeExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtTypeReference getTypeReference() { return findChildByClass(KtTypeReference.class); }
}
