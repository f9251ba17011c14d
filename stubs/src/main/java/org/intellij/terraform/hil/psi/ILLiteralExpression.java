// Stand-in for the Terraform plug-in's ILLiteralExpression: a string or number literal in an interpolation.
package org.intellij.terraform.hil.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface ILLiteralExpression extends ILExpression {
    @Nullable PsiElement getDoubleQuotedString();

    @Nullable PsiElement getNumber();
}
