// Stand-in for the Kotlin plug-in's KtStringTemplateEntry: one part of a string literal.
package org.jetbrains.kotlin.psi;

public abstract class KtStringTemplateEntry extends KtElementImpl {
    protected KtStringTemplateEntry(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getExpression() { return findChildByClass(KtExpression.class); }
}
