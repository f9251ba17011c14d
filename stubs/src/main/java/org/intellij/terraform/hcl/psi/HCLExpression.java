// Stand-in for the Terraform plug-in's HCLExpression: an HCL value or expression.
package org.intellij.terraform.hcl.psi;

public interface HCLExpression extends HCLElement {
}
