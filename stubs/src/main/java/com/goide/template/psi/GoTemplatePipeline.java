// Stand-in for the Go plug-in's GoTemplatePipeline: a pipeline of expressions.
package com.goide.template.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoTemplatePipeline extends PsiElement {
    @NotNull List<GoTemplateExpression> getExpressionList();
}
