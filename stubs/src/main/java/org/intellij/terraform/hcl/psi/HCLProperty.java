// Stand-in for the Terraform plug-in's HCLProperty: a name = value attribute.
package org.intellij.terraform.hcl.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HCLProperty extends HCLElement, PsiNamedElement {
    @Override
    @NotNull String getName();

    /** The name part before "=". */
    @NotNull HCLExpression getNameElement();

    @Nullable HCLExpression getValue();
}
