/*
 * Supplies the deployment palette for Terraform files, offering items only when the file is a
 * Terraform file that TFFileProvider can parse. It lists provider items first, then resource
 * items. Resource items keep only resources that have a configurable or are coming soon. They are
 * bucketed by category and then by group, and each known group gets a titled separator ahead of
 * its items.
 */
package com.telsaria.ampintellij.terraform.designer.palette

import com.telsaria.ampdepl.toolwindow.palette.DeploymentPaletteProvider
import com.telsaria.ampintellij.terraform.designer.TerraformDesignerConst
import com.telsaria.ampintellij.terraform.model.TFFileProvider
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.terraform.resources.TerraformResourceGroup
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.telsaria.ampintellij.terraform.util.isTerraformFile
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.ui.toolwindow.palette.item.TitledSeparatorItem
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class TerraformPaletteProvider : DeploymentPaletteProvider {

    override fun isPaletteAvailable(file: PsiFile, editor: Editor): Boolean =
        file.isTerraformFile() && TFFileProvider.parse(file) != null

    override fun findItems(file: PsiFile, editor: Editor): List<Item> {
        return getProviderItems() + getResourceItems()
    }

    private fun getProviderItems(): List<TerraformProviderPaletteItem> {
        return TerraformProviderService.getInstance().getProviders().map { provider ->
            TerraformProviderPaletteItem(provider)
        }
    }

    // Resources ordered by category, then by group, each group headed by a titled separator
    private fun getResourceItems(): List<Item> {
        // Fetched once so the group lookup and the group ordering below share the same list.
        val groups = TerraformResourceGroup.getGroups()
        return TerraformResourceSupportService.getInstance().getResources()
            .filter { it.hasConfigurable() || it.isComingSoon }
            .map { TerraformResourcePaletteItem(it) }.groupBy { it.resourceSupport.category }
            .mapValues { (category, items) ->
                items.groupBy { item -> item.resourceSupport.group }.mapKeys {
                    // A group id with no matching group becomes a null key, so that bucket gets no
                    // separator; since indexOf gives -1 for it, it sorts ahead of all known
                    // groups.
                    groups.find { group -> group.id == it.key }
                }.mapValues {
                    listOfNotNull(it.key?.run {
                        // Each separator carries the group's display name and its category's
                        // display name.
                        TitledSeparatorItem(this.getDisplayName(), category.displayName)
                    }) + it.value
                }.toSortedMap(compareBy { groups.indexOf(it) }).values.flatten()
            }.toSortedMap(compareBy { it.ordinal }).values.flatten()
    }

    override fun getDesignerKey(): String {
        return TerraformDesignerConst.KEY
    }
}
