// Stand-in for the Terraform plug-in's HCLElement: any element of an HCL tree.
package org.intellij.terraform.hcl.psi;

import com.intellij.psi.PsiElement;

public interface HCLElement extends PsiElement {
}
