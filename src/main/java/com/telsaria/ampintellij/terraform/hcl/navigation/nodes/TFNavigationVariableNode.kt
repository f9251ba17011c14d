/*
 * Shows a Terraform variable block as a node labelled with the variable's name and the variable
 * icon. The variable model is built once from the block PSI, at construction. All three reference
 * lookups are overridden to return empty lists. As a result, this node yields no resource, local
 * or variable references, whatever the base class would compute for other elements.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFVariable
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import org.intellij.terraform.hcl.psi.HCLBlock

class TFNavigationVariableNode(
    project: Project,
    tfConfiguration: TFConfiguration,
    blockPsi: TFHclBlockPsi,
    viewSettings: ViewSettings,
    viewMode: ViewMode = ViewMode.FULL,
    parentNode: TFNavigationElementNode<*>? = null,
    external: Boolean = false
) : TFNavigationElementNode<HCLBlock>(project, tfConfiguration, blockPsi, viewSettings, viewMode, parentNode, external) {

    private val tfVariable: TFVariable = TFVariable.of(blockPsi)

    override fun doUpdate(presentation: PresentationData) {
        presentation.presentableText = tfVariable.name
        presentation.setIcon(AmplicodeTerraformIcons.variable)
    }

    override fun getReferencedResourceNodes(): List<TFNavigationResourceNode> = emptyList()
    override fun getReferencedLocalsNodes(): List<TFNavigationLocalNode> = emptyList()
    override fun getReferencedVariableNodes(): List<TFNavigationVariableNode> = emptyList()
}
