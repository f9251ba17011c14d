// Stand-in for the Terraform plug-in's HCLFile: an HCL (.tf, .hcl) file.
package org.intellij.terraform.hcl.psi;

import com.intellij.psi.PsiFile;

public interface HCLFile extends PsiFile, HCLElement {
}
