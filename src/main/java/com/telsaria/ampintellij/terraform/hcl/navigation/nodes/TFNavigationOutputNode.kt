/*
 * Shows an output block in the navigation tree with its name, the fixed location text "output" and
 * the output icon. The TFOutput model is made once per node from the block's PSI.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFOutput
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import org.intellij.terraform.hcl.psi.HCLBlock

/**
 * An output block. Nothing uses an output inside its own configuration, so it lists only what
 * it depends on.
 */
class TFNavigationOutputNode(
    project: Project,
    tfConfiguration: TFConfiguration,
    blockPsi: TFHclBlockPsi,
    viewSettings: ViewSettings,
    viewMode: ViewMode = ViewMode.FULL,
    parentNode: TFNavigationElementNode<*>? = null,
    external: Boolean = false
) : TFNavigationElementNode<HCLBlock>(project, tfConfiguration, blockPsi, viewSettings, viewMode, parentNode, external) {

    /**
     * Built once per node from the block.
     */
    private val tfOutput: TFOutput = TFOutput.of(blockPsi)

    override fun doUpdate(presentation: PresentationData) {
        presentation.presentableText = tfOutput.name
        presentation.locationString = "output"
        presentation.setIcon(AmplicodeTerraformIcons.output)
    }

    /**
     * In full mode the only children are the nodes of the elements this output references.
     */
    override fun getFullModeChildren(): List<TFNavigationNode<*>> = getReferencedElementNodes()
}
