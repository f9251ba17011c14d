// Stand-in for the Terraform plug-in's HCLIdentifier: a bare name.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;

public interface HCLIdentifier extends HCLExpression {
    @NotNull String getId();
}
