// Stand-in for the Go plug-in's GoTemplateStatement: an action of a template ({{if}}, {{range}}, ...).
package com.goide.template.psi;

import com.intellij.psi.PsiElement;

public interface GoTemplateStatement extends PsiElement {
}
