// Stand-in for the Terraform plug-in's HCLParameterList: the arguments of a function call.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface HCLParameterList extends HCLElement {
    @NotNull List<HCLExpression> getElements();
}
