// Stand-in for the Terraform plug-in's HCLMethodCallExpression: a function call.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;

public interface HCLMethodCallExpression extends HCLExpression {
    @NotNull HCLIdentifier getCallee();

    @NotNull HCLParameterList getParameterList();
}
