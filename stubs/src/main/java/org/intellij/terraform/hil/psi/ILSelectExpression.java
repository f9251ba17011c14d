// Stand-in for the Terraform plug-in's ILSelectExpression: a.b in an interpolation.
package org.intellij.terraform.hil.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ILSelectExpression extends ILExpression {
    @NotNull ILExpression getFrom();

    @Nullable ILExpression getField();
}
