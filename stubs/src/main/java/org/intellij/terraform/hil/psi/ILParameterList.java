// Stand-in for the Terraform plug-in's ILParameterList: the arguments of a call in an interpolation.
package org.intellij.terraform.hil.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ILParameterList extends PsiElement {
    @NotNull List<ILExpression> getElements();
}
