// Stand-in for the Kotlin plug-in's KtDeclarationWithBody: a declaration that may have a body.
package org.jetbrains.kotlin.psi;

public interface KtDeclarationWithBody extends KtDeclaration {
    KtExpression getBodyExpression();

    default KtBlockExpression getBodyBlockExpression() {
        return getBodyExpression() instanceof KtBlockExpression b ? b : null;
    }

    default boolean hasBody() { return getBodyExpression() != null; }

    default boolean hasBlockBody() { return getBodyBlockExpression() != null; }
}
