// Stand-in for the Terraform plug-in's HCLSelectExpression: a.b, a field selected from an expression.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HCLSelectExpression extends HCLExpression {
    @NotNull HCLExpression getFrom();

    @Nullable HCLExpression getField();
}
