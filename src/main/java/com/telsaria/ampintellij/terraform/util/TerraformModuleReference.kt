/*
 * Points to one output of a Terraform module and supplies its text identifier and its presentation
 * in IDE trees.
 */
package com.telsaria.ampintellij.terraform.util

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFModule
import com.telsaria.ampintellij.terraform.model.TFOutput
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlockMutable
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.ide.projectView.PresentationData
import javax.swing.Icon

class TerraformModuleReference(
    val tfModule: TFModule,
    val output: TFOutput,
    private val resourceIcon: Icon?
): TerraformReference {

    /**
     * Joins the module ref and the output name with a dot, so ref X and output id give X.id.
     */
    override val identifier: String
        get() = "${tfModule.ref}.${output.name}"

    override val presentation: PresentationData
        get() {
            // Falls back to the generic Terraform icon when no icon was given.
            val icon: Icon = resourceIcon ?: AmplicodeTerraformIcons.terraform
            return PresentationData(identifier, null, icon, null).apply {
                // The label is shown in green when the module's HCL block is the mutable kind.
                if (tfModule.hclBlock is TFHclBlockMutable) forcedTextForeground = JpbColor.GREEN
            }
        }

}
