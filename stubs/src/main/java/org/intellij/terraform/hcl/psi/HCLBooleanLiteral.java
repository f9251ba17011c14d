// Stand-in for the Terraform plug-in's HCLBooleanLiteral: true or false.
package org.intellij.terraform.hcl.psi;

public interface HCLBooleanLiteral extends HCLLiteral {
    boolean getValue();
}
