/*
 * Shows one local value in the navigation tree with the local's name, the fixed location text
 * "local" and the local icon. The TFLocal model is made once per node from the attribute's PSI and
 * is used only for the label. View mode, parent and external handling go to
 * TFNavigationElementNode.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation.nodes

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.hcl.psi.TFBlockAttrPsi
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFLocal
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import org.intellij.terraform.hcl.psi.HCLProperty

/**
 * A local value (an attribute of a "locals" block).
 */
class TFNavigationLocalNode(
    project: Project,
    tfConfiguration: TFConfiguration,
    attrPsi: TFBlockAttrPsi,
    viewSettings: ViewSettings,
    viewMode: ViewMode = ViewMode.FULL,
    parentNode: TFNavigationElementNode<*>? = null,
    external: Boolean = false
) : TFNavigationElementNode<HCLProperty>(project, tfConfiguration, attrPsi, viewSettings, viewMode, parentNode, external) {

    /**
     * Built when the node is constructed, not on each update.
     */
    private val tfLocal: TFLocal = TFLocal.of(attrPsi)

    override fun doUpdate(presentation: PresentationData) {
        presentation.presentableText = tfLocal.name
        // The location text is always "local", whatever the value is.
        presentation.locationString = "local"
        presentation.setIcon(AmplicodeTerraformIcons.local)
    }
}
