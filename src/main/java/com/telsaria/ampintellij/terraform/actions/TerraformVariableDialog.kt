/*
 * Modal dialog that collects a new variable's name and sensitivity. The Kotlin UI DSL binds each
 * field to a GraphProperty of the shared TerraformVariableViewModel, so the view model holds the
 * user's input for createVariable to read afterwards.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class TerraformVariableDialog(project: Project, private val viewModel: TerraformVariableViewModel) : HDialogWrapper(project) {

    init {
        this.title = "New Terraform Variable"
        // Called after the title is set; init() on the wrapper builds the dialog, and that is when
        // createCenterPanel runs.
        init()
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            row("Name:") {
                textField()
                    .align(AlignX.FILL)
                    .bindText(viewModel.nameProp)
            }

            row {
                checkBox("Sensitive value")
                    .bindSelected(viewModel.sensitiveProp)
            }
        }
    }
}
