// Stand-in for the Terraform plug-in's HCLFileImpl: a .tf file; its tree comes from the HCL parser.
package org.intellij.terraform.hcl.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import org.intellij.terraform.config.TerraformLanguage;
import org.intellij.terraform.hcl.psi.HCLFile;
import org.intellij.terraform.hil.HILInjector;

public class HCLFileImpl extends PsiFileBase implements HCLFile {
    public HCLFileImpl(FileViewProvider viewProvider) {
        super(viewProvider, TerraformLanguage.INSTANCE);
        HILInjector.register();
    }

    /** A block or property added to the file starts on a line of its own. */
    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        return HCLElementImpl.layOut(super.addBefore(element, anchor));
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        return HCLElementImpl.layOut(super.addAfter(element, anchor));
    }
}
