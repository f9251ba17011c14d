/*
 * Menu action that adds a Terraform resource. It takes its label and icon from the given resource
 * support, opens that support's dialog for the configuration and target file, and, once the user
 * confirms and a resource is created, passes the resource to the optional callback. Any step that
 * yields null ends the action silently.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.showAndGetDialog
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.util.UserDataHolder

class AddTerraformResourceAction(
    private val resourceSupport: TerraformResourceSupport,
    private val tfConfiguration: TFConfiguration,
    private val fileName: String?,
    private val userDataProvider: UserDataHolder.() -> Unit = {},
    private val afterRunAction: ((TFResource) -> Unit)? = null
) : AnAction() {

    init {
        templatePresentation.text = resourceSupport.displayName
        templatePresentation.icon = resourceSupport.icon
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Without a project in the event no dialog can open, so the action quits.
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val viewModel = resourceSupport.showAndGetDialog(
            project, tfConfiguration, fileName, userDataProvider
        ) ?: return
        // A null from createResource means nothing was added, so the callback is skipped.
        val resource = viewModel.createResource() ?: return
        afterRunAction?.invoke(resource)
    }
}
