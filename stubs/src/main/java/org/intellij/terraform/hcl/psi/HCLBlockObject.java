// Stand-in for the Terraform plug-in's HCLBlockObject: the body of a block.
package org.intellij.terraform.hcl.psi;

public interface HCLBlockObject extends HCLObject {
}
