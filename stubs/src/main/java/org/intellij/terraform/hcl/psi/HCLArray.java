// Stand-in for the Terraform plug-in's HCLArray: a [ ... ] list of expressions.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface HCLArray extends HCLExpression {
    @NotNull List<HCLExpression> getElements();
}
