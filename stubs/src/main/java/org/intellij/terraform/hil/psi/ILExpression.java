// Stand-in for the Terraform plug-in's ILExpression: an expression inside a ${ } interpolation.
package org.intellij.terraform.hil.psi;

import com.intellij.psi.PsiElement;

public interface ILExpression extends PsiElement {
}
