/*
 * Shows a module block in the navigation tree with its name, a location text and the Terraform
 * icon. The TFModule model is made once per node from the block's PSI. outputNames is supplied by
 * whoever builds the node, and it decides what the location text says.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFModule
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import org.intellij.terraform.hcl.psi.HCLBlock

/**
 * A module block; when reached through references, the module's outputs that are referenced
 * (outputNames) show as its location.
 */
class TFNavigationModuleNode(
    project: Project,
    tfConfiguration: TFConfiguration,
    blockPsi: TFHclBlockPsi,
    viewSettings: ViewSettings,
    viewMode: ViewMode = ViewMode.FULL,
    val outputNames: List<String> = emptyList(),
    parentNode: TFNavigationElementNode<*>? = null,
    external: Boolean = false
) : TFNavigationElementNode<HCLBlock>(project, tfConfiguration, blockPsi, viewSettings, viewMode, parentNode, external) {

    /**
     * Built once per node from the block.
     */
    private val tfModule: TFModule = TFModule.of(blockPsi)

    override fun doUpdate(presentation: PresentationData) {
        presentation.presentableText = tfModule.name
        // Example: outputNames ["vpc_id", "subnets"] shows "vpc_id, subnets". With no output names
        // the module's source is shown, or "module" when the module has no source.
        presentation.locationString = if (outputNames.isEmpty()) {
            tfModule.source ?: "module"
        } else {
            outputNames.joinToString(", ")
        }
        presentation.setIcon(AmplicodeTerraformIcons.terraform)
    }
}
