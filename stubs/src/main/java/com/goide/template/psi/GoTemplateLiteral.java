// Stand-in for the Go plug-in's GoTemplateLiteral: a literal operand (name or string).
package com.goide.template.psi;

import com.intellij.psi.PsiElement;

public interface GoTemplateLiteral extends PsiElement {
    PsiElement getIdentifier();

    GoTemplateStringLiteral getStringLiteral();
}
