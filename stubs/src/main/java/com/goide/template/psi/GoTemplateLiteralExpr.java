// Stand-in for the Go plug-in's GoTemplateLiteralExpr: a literal used as an expression.
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateLiteralExpr extends GoTemplateExpression {
    @Nullable GoTemplateLiteral getLiteral();
}
