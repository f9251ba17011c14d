// Stand-in for the Terraform plug-in's ILVariable: a name in an interpolation.
package org.intellij.terraform.hil.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface ILVariable extends ILExpression {
    @Nullable PsiElement getId();
}
