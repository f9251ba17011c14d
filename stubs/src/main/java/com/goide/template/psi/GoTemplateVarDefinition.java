// Stand-in for the Go plug-in's GoTemplateVarDefinition: a $variable defined in a template.
package com.goide.template.psi;

import com.intellij.psi.PsiElement;

public interface GoTemplateVarDefinition extends PsiElement {
}
