// Stand-in for the Go plug-in's GoTemplateParenthesesExpr: a (pipeline) expression.
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateParenthesesExpr extends GoTemplateExpression {
    @Nullable GoTemplatePipeline getPipeline();
}
