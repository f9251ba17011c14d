// Stand-in for the Terraform plug-in's HCLBlock: a block with its name elements (keyword and labels) and its body.
package org.intellij.terraform.hcl.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HCLBlock extends HCLElement, PsiNamedElement {
    HCLElement @NotNull [] getNameElements();

    @Nullable HCLBlockObject getObject();

    /** The name elements unquoted, joined by spaces. */
    @NotNull String getFullName();
}
