// Stand-in for the Terraform plug-in's HCLNumberLiteral: a number literal.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;

public interface HCLNumberLiteral extends HCLLiteral {
    @NotNull Number getValue();
}
