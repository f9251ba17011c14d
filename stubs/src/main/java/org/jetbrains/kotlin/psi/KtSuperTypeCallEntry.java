// Stand-in for the Kotlin plug-in's KtSuperTypeCallEntry: a super class named with its constructor call.
package org.jetbrains.kotlin.psi;

public class KtSuperTypeCallEntry extends KtSuperTypeListEntry implements KtCallElement {
    public KtSuperTypeCallEntry(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtConstructorCalleeExpression getCalleeExpression() { return findChildByClass(KtConstructorCalleeExpression.class); }
    @Override public KtValueArgumentList getValueArgumentList() { return findChildByClass(KtValueArgumentList.class); }
    /**
     * This stub always gives null, unlike the Kotlin plug-in, which returns the type arguments
     * written on the called super type, as in Foo<Int>().
     */
    @Override public KtTypeArgumentList getTypeArgumentList() { return null; }

    @Override public KtTypeReference getTypeReference() {
        KtConstructorCalleeExpression callee = getCalleeExpression();
        return callee != null ? callee.getTypeReference() : super.getTypeReference();
    }
}
