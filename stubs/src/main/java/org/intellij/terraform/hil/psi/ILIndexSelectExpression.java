// Stand-in for the Terraform plug-in's ILIndexSelectExpression: a[i] in an interpolation.
package org.intellij.terraform.hil.psi;

public interface ILIndexSelectExpression extends ILSelectExpression {
}
