// Stand-in for the Go plug-in's GoTemplateVariableExpr: a $variable expression.
package com.goide.template.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

public interface GoTemplateVariableExpr extends GoTemplateExpression {
    @NotNull PsiElement getVariable();

    @Override
    @NotNull PsiReference getReference();
}
