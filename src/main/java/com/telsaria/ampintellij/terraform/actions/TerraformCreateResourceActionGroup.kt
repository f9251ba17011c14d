/*
 * Builds the "Terraform Resource" popup of per-provider create actions, based on the
 * structure-tree node carried by the action event. getChildren first finds a TFConfiguration from
 * a configuration, provider or provider-group node. It then picks the providers to offer and wraps
 * each one in a TerraformCreateProviderResourcesAction bound to that configuration.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.terraform.structuretree.TerraformConfigurationNode
import com.telsaria.ampintellij.terraform.structuretree.TerraformProviderGroupNode
import com.telsaria.ampintellij.terraform.structuretree.TerraformProviderNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.ide.actions.SmartPopupActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class TerraformCreateResourceActionGroup : SmartPopupActionGroup() {

    init {
        templatePresentation.text = "Terraform Resource"
        templatePresentation.icon = AmplicodeTerraformIcons.terraform
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {

        // Only these three node kinds supply a configuration; any other node, or a null event,
        // ends with an empty group.
        val configuration = (e?.node() as? TerraformConfigurationNode)?.tfConfiguration
            ?: (e?.node() as? TerraformProviderNode)?.tfConfiguration
            ?: (e?.node() as? TerraformProviderGroupNode)?.tfConfiguration
            ?: return emptyArray()

        // A provider node offers only its own providerSupport. A group resolves each of its
        // providers through the service and drops the ones that aren't found. If either is null,
        // the chain falls through to every provider the service knows.
        val providers = (e?.node() as? TerraformProviderNode)?.providerSupport?.let { listOf(it) }
            ?: (e?.node() as? TerraformProviderGroupNode)?.let { providerGroup ->
                providerGroup.provider?.mapNotNull { TerraformProviderService.getInstance().findForProvider(it, configuration) }
            }
            ?: TerraformProviderService.getInstance().getProviders()

        return providers
            .map { TerraformCreateProviderResourcesAction(it, configuration) }
            .toTypedArray()
    }

    /**
     * The SmartPopupActionGroup base uses this child-count threshold when it decides how to
     * present the children.
     */
    override fun getChildrenCountThreshold(): Int {
        return 1
    }
}
