/*
 * Palette entry for one Terraform provider, listed under the providers category with the
 * provider's icon and display name; activating it asks TFProviderService to add that provider to
 * the current file.
 */
package com.telsaria.ampintellij.terraform.designer.palette

import com.telsaria.ampintellij.terraform.providers.TFProviderService
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class TerraformProviderPaletteItem(val provider: TerraformProviderBean) :
    Item(TerraformPaletteCategories.PROVIDERS, provider.icon) {

    override fun getCaption(): String = provider.displayName

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        TFProviderService.getInstance().addProvider(psiFile, provider)
    }
}
