// Stand-in for the Go plug-in's GoTemplateVarDeclaration: a $x := pipeline declaration.
package com.goide.template.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface GoTemplateVarDeclaration extends PsiElement {
    @Nullable GoTemplatePipeline getPipeline();
}
