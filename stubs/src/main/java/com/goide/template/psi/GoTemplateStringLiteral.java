// Stand-in for the Go plug-in's GoTemplateStringLiteral: a quoted string of a template.
package com.goide.template.psi;

import com.intellij.psi.PsiElement;

public interface GoTemplateStringLiteral extends PsiElement {
}
