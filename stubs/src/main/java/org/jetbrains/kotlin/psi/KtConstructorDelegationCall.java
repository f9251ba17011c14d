// Stand-in for the Kotlin plug-in's KtConstructorDelegationCall: the this(...) or super(...) call of a secondary constructor.
package org.jetbrains.kotlin.psi;

public class KtConstructorDelegationCall extends KtElementImpl implements KtCallElement {
    public KtConstructorDelegationCall(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtExpression getCalleeExpression() { return findChildByClass(KtExpression.class); }
    @Override public KtValueArgumentList getValueArgumentList() { return findChildByClass(KtValueArgumentList.class); }
    @Override public KtTypeArgumentList getTypeArgumentList() { return null; }
}
