/*
 * Palette entry for one Terraform resource, shown under its category with its icon and display
 * name. Activating a supported resource adds it to the file's Terraform configuration. A
 * coming-soon resource instead opens a not-implemented dialog and carries gray marker text.
 */
package com.telsaria.ampintellij.terraform.designer.palette

import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.addToModule
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class TerraformResourcePaletteItem(
    val resourceSupport: TerraformResourceSupport,
) : Item(resourceSupport.category.displayName, resourceSupport.icon) {

    override fun getCaption(): String {
        return resourceSupport.displayName
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        if (!resourceSupport.isComingSoon) {
            // Stops silently when the file has no containing Terraform configuration.
            val tfPsi = TFConfigurationPsi.containingFile(psiFile) ?: return
            psiFile.virtualFile.apply {
                // The virtual file's name without its extension is passed to addToModule.
                resourceSupport.addToModule(project, tfPsi, this.nameWithoutExtension)
            }
        } else {
            showNotImplementedDialog(project)
        }
    }

    override fun getGrayText(): String? {
        if (resourceSupport.isComingSoon) {
            return "   " + "Coming Soon"
        }
        return super.getGrayText()
    }
}
