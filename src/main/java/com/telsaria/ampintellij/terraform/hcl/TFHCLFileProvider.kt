/*
 * Turns a PSI file into the Terraform model for the .tf extension, accepting only HCL files.
 */
package com.telsaria.ampintellij.terraform.hcl

import com.telsaria.ampintellij.terraform.hcl.psi.parse
import com.telsaria.ampintellij.terraform.model.TFFile
import com.telsaria.ampintellij.terraform.model.TFFileProvider
import com.intellij.psi.PsiFile
import org.intellij.terraform.hcl.psi.HCLFile

class TFHCLFileProvider : TFFileProvider {
    override val supportedExtensions: List<String> get() = listOf(".tf")

    /**
     * Any PSI file that is not an HCL file yields null, even if its name ends in .tf.
     */
    override fun parse(file: PsiFile): TFFile? = when (file) {
        is HCLFile -> TFFile.of(file.parse())
        else -> null
    }
}
