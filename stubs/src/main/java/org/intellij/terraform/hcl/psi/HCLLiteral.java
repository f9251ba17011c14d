// Stand-in for the Terraform plug-in's HCLLiteral: a literal value.
package org.intellij.terraform.hcl.psi;

public interface HCLLiteral extends HCLExpression {
}
