// Stand-in for the Terraform plug-in's HCLStringLiteral: a quoted string; its value is the text without quotes.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;

public interface HCLStringLiteral extends HCLLiteral {
    @NotNull String getValue();
}
