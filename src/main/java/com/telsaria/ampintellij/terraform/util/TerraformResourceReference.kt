/*
 * Points to a Terraform resource, optionally narrowed by an attribute expression, and supplies its
 * identifier and its presentation in IDE trees.
 */
package com.telsaria.ampintellij.terraform.util

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlockMutable
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.ide.projectView.PresentationData
import javax.swing.Icon

class TerraformResourceReference(
    val resourceModel: TFResource,
    private val resourceIcon: Icon?,
    private val idExpr: String
): TerraformReference {

    override val identifier: String
        get() = "${resourceModel.ref}$idExpr"

    override val presentation: PresentationData
        get() {
            // Unlike identifier, the displayed text is the bare ref, without idExpr.
            val psiElementPresentation = resourceModel.ref
            val icon: Icon = resourceIcon ?: AmplicodeTerraformIcons.terraform
            return PresentationData(psiElementPresentation, null, icon, null).apply {
                // The label is shown in green when the resource's block is the mutable kind.
                if (resourceModel.block is TFHclBlockMutable) forcedTextForeground = JpbColor.GREEN
            }
        }

}
