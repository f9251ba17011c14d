/*
 * Menu action that opens the variable dialog for a configuration. It can seed the name and the
 * sensitive flag before the dialog opens, and it hands the created variable to the optional
 * callback once the dialog is confirmed.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFVariable
import com.telsaria.ampintellij.terraform.model.calculateVariableName
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class AddTerraformVariableAction(
    private val tfConfiguration: TFConfiguration,
    private val typeExpr: String?,
    private val nameProvider: (() -> String)? = null,
    private val defaultSensitive: Boolean? = null,
    private val afterRunAction: ((TFVariable) -> Unit)? = null
) : AnAction() {

    init {
        templatePresentation.text = "New Terraform Variable"
        templatePresentation.icon = AmplicodeTerraformIcons.variable
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val viewModel = TerraformVariableViewModel(tfConfiguration, typeExpr)
        // The supplied name is passed through the configuration's calculateVariableName before it
        // reaches the name field. Without a provider, the view model keeps its own initial name.
        nameProvider?.let {
            viewModel.nameProp.set(
                tfConfiguration.calculateVariableName(it())
            )
        }
        // The sensitive flag is overridden only when a value was given. A null value keeps the
        // view model's default.
        defaultSensitive?.let {
            viewModel.sensitiveProp.set(it)
        }

        val dialog = TerraformVariableDialog(project, viewModel)
        // If the dialog is cancelled, no variable is created and the callback is not called.
        if (dialog.showAndGet()) {
            val variable = viewModel.createVariable()
            afterRunAction?.invoke(variable)
        }
    }
}
