// Stand-in for the Terraform plug-in's HCLObject: a { ... } body of properties and blocks.
package org.intellij.terraform.hcl.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface HCLObject extends HCLExpression {
    @NotNull List<HCLProperty> getPropertyList();

    @NotNull List<HCLBlock> getBlockList();

    @Nullable HCLProperty findProperty(@NotNull String name);
}
