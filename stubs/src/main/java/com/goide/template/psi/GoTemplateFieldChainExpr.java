// Stand-in for the Go plug-in's GoTemplateFieldChainExpr: a .Field.Chain expression.
package com.goide.template.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoTemplateFieldChainExpr extends GoTemplateExpression {
    @Nullable GoTemplateExpression getQualifier();

    @NotNull PsiElement getIdentifier();
}
