/*
 * Wraps a Terraform variable model as a reference whose identifier and list text both come from
 * the variable's ref, shown with the variable icon.
 */
package com.telsaria.ampintellij.terraform.util

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFVariable
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlockMutable
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.ide.projectView.PresentationData

class TerraformVariableReference(
        val model: TFVariable
) : TerraformReference {

    override val identifier: String get() = model.ref

    override val presentation: PresentationData get() {
        val data = PresentationData(model.ref, null, AmplicodeTerraformIcons.variable, null)
        // Variables backed by a mutable HCL block are shown in green; all others keep the default
        // text color.
        if (model.hclBlock is TFHclBlockMutable) {
            data.setForcedTextForeground(JpbColor.GREEN)
        }
        return data
    }

}
