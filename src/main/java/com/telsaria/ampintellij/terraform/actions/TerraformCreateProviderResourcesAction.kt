/*
 * Shows a speed-searchable popup of resources that can be created for one provider. Each resource
 * becomes a TerraformCreateProviderResourceAction bound to the same configuration. The entries are
 * grouped by category under separators.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.ui.popup.JBPopupFactory

class TerraformCreateProviderResourcesAction(
    private val providerSupport: TerraformProviderBean,
    private val tfConfiguration: TFConfiguration
) : AnAction() {

    init {
        templatePresentation.text = "${providerSupport.displayName} Resource"
        templatePresentation.icon = providerSupport.icon ?: AmplicodeTerraformIcons.terraform
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Keeps resources that have a configurable or are marked coming soon, then groups them by
        // category in enum ordinal order. For example, groups with ordinals 2 and 0 come out as
        // the ordinal-0 separator and its items first, then the ordinal-2 group. The original
        // order of items within each group is kept.
        val actions = TerraformResourceSupportService.getInstance()
            .findSupportedResources(providerSupport.id)
            .filter { it.hasConfigurable() || it.isComingSoon }
            .groupBy { it.category }
            .toSortedMap(compareBy { it.ordinal })
            .map { (category, items) ->
                listOf(Separator(category.displayName)) + items
                    .map { TerraformCreateProviderResourceAction(it, tfConfiguration) }
            }
            .flatten()

        // The popup title and its list are rebuilt on every call, so the resource list reflects
        // the current support service.
        val popup = JBPopupFactory.getInstance()
            .createActionGroupPopup(
                "Create ${providerSupport.displayName} Resource",
                DefaultActionGroup(actions),
                e.dataContext,
                JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                false,
                null
            )

        // The popup is placed using the event's data context, for example relative to the
        // component the action was invoked from.
        popup.showInBestPositionFor(e.dataContext)
    }
}
