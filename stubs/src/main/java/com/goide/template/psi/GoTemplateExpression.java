// Stand-in for the Go plug-in's GoTemplateExpression: an expression of a template action.
package com.goide.template.psi;

import com.intellij.psi.PsiElement;

public interface GoTemplateExpression extends PsiElement {
}
