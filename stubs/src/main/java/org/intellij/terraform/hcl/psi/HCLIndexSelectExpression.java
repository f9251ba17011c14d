// Stand-in for the Terraform plug-in's HCLIndexSelectExpression: a[i], an element selected by index.
package org.intellij.terraform.hcl.psi;

public interface HCLIndexSelectExpression extends HCLSelectExpression {
}
