// Stand-in for the Kotlin plug-in's KtAnnotationEntry: one annotation use with its type and arguments.
package org.jetbrains.kotlin.psi;

import org.jetbrains.kotlin.name.Name;

public class KtAnnotationEntry extends KtElementImpl implements KtCallElement {
    public KtAnnotationEntry(com.intellij.lang.ASTNode node) { super(node); }

    public KtTypeReference getTypeReference() {
        KtConstructorCalleeExpression callee = getCalleeExpression();
        return callee == null ? null : callee.getTypeReference();
    }

    @Override public KtConstructorCalleeExpression getCalleeExpression() { return findChildByClass(KtConstructorCalleeExpression.class); }
    @Override public KtValueArgumentList getValueArgumentList() { return findChildByClass(KtValueArgumentList.class); }
    @Override public KtTypeArgumentList getTypeArgumentList() { return null; }

    /** The type's text as written, without its leading at sign. */
    String getQualifiedText() {
        KtTypeReference type = getTypeReference();
        return type == null ? "" : type.getText().trim();
    }

    public Name getShortName() {
        String text = getQualifiedText();
        return text.isEmpty() ? null : Name.identifier(KtPsiUtil.unquoteIdentifier(text.substring(text.lastIndexOf('.') + 1)));
    }

    public KtAnnotationUseSiteTarget getUseSiteTarget() { return findChildByClass(KtAnnotationUseSiteTarget.class); }
}
