/*
 * Shows a Terraform resource or data block as a node in the navigation tree and supplies its
 * children. The block's PSI is turned into a resource model once, at construction. A support entry
 * for that model is also looked up once from the configuration, and both stay fixed for the node's
 * life. doUpdate reads them to set the name, type label and icon. Full-mode child listing puts a
 * provider section ahead of whatever the base class yields.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.TFResourceImpl
import com.telsaria.ampintellij.terraform.model.utils.findProviderForResource
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import org.intellij.terraform.hcl.psi.HCLBlock

class TFNavigationResourceNode(
    project: Project,
    tfConfiguration: TFConfiguration,
    blockPsi: TFHclBlockPsi,
    viewSettings: ViewSettings,
    viewMode: ViewMode = ViewMode.FULL,
    parentNode: TFNavigationElementNode<*>? = null,
    external: Boolean = false
) : TFNavigationElementNode<HCLBlock>(project, tfConfiguration, blockPsi, viewSettings, viewMode, parentNode, external) {

    val tfResource: TFResourceImpl = TFResource.of(blockPsi)

    /**
     * Null when the service finds no match; every later use then falls back to the plain resource
     * data.
     */
    private val resourceSupport: TerraformResourceSupport? =
        TerraformResourceSupportService.getInstance().findSupport(tfConfiguration, tfResource)

    override fun doUpdate(presentation: PresentationData) {
        resourceSupport?.group
        presentation.presentableText = tfResource.name
        // Without support, a data block of type my_type is labelled "my_type (Data Source)", while
        // a managed resource of that type is labelled just "my_type".
        val displayName = resourceSupport?.displayName ?: if (tfResource.isData) "${tfResource.type} (Data Source)" else tfResource.type
        presentation.locationString = displayName
        val icon = resourceSupport?.icon ?: AmplicodeTerraformIcons.terraform
        presentation.setIcon(icon)
    }

    override fun getFullModeChildren(): List<TFNavigationNode<*>> {
        val ret = mutableListOf<TFNavigationNode<*>>()
        // The provider section is added only when the configuration resolves a provider for this
        // resource. It goes into the list first, so it sits above the inherited children.
        tfConfiguration.findProviderForResource(tfResource)?.also {
            ret += TFNavigationProviderSection(project, tfConfiguration, it, settings, external)
        }
        ret += super.getFullModeChildren()
        return ret
    }
}
