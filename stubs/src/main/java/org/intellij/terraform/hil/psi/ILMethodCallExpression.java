// Stand-in for the Terraform plug-in's ILMethodCallExpression: a function call in an interpolation.
package org.intellij.terraform.hil.psi;

import org.jetbrains.annotations.NotNull;

public interface ILMethodCallExpression extends ILExpression {
    @NotNull ILExpression getCallee();

    @NotNull ILParameterList getParameterList();
}
