/*
 * Describes a pluggable handler for one kind of Terraform block: its identity and display data,
 * how it recognises a block, and how it builds the view model and configurable dialog used to
 * create one. The extension functions drive the add flow. They start a change on the configuration
 * and build the view model under a modal progress. They then show the configurable dialog and,
 * only if the user confirms, create the resource, commit the change inside a write command and
 * navigate to the result. The view model must exist before the configurable, because the
 * configurable is built from it.
 */
package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.intellij.openapi.project.Project

import javax.swing.Icon
import com.telsaria.ampdepl.structurepanel.DeploymentTreeRefresher
import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle
import com.telsaria.ampintellij.terraform.model.findResource
import com.telsaria.ampintellij.terraform.model.startChange
import com.telsaria.ampintellij.terraform.model.hcl.psiElement
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.pom.Navigatable

interface TerraformResourceSupport {

    val id: String

    val displayName: String

    /**
     * Defaults to displayName and is inserted into the dialog title by showAndGetDialog.
     */
    val title: String
        get() = displayName

    val icon: Icon?

    val category: TerraformResourceCategory

    val group: String?

    val isComingSoon: Boolean

    val supportedProviders: List<String>

    /**
     * Matches by provider id, type string and block kind, so it can be used without a parsed
     * resource.
     */
    fun matches(providerId: String, type: String, kind: TerraformResourceKind): Boolean

    /**
     * Matches a resource that is already parsed into the configuration model.
     */
    fun matches(model: TFConfiguration, resource: TFResource): Boolean

    /**
     * Defaults to true, and TerraformResourceSupportBase derives isComingSoon from it, so only an
     * override that returns false can make a support coming soon.
     */
    fun hasConfigurable(): Boolean {
        return true
    }

    fun createViewModel(
        project: Project,
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): TerraformResourceConfigurableViewModel?

    fun createConfigurable(project: Project, viewModel: TerraformResourceConfigurableViewModel): TerraformResourceConfigurable?

    fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement>
}

fun TerraformResourceSupport.addToModule(
    project: Project,
    tfConfiguration: TFConfiguration,
    fileName: String? = null
) {
    // The change is started before the dialog so the view model edits the change rather than the
    // live configuration; nothing is committed if the dialog returns null.
    val tfModuleChange = tfConfiguration.startChange()
    val viewModel = showAndGetDialog(
        project,
        tfModuleChange,
        fileName
    ) ?: return

    // Only the reference is kept, because the committed resource is looked up again in
    // tfConfiguration by it; a null result skips navigation.
    val createdResourceRef = viewModel.createResource()?.ref

    // The commit and the navigation run as one write command named after the support, for example
    // "Add Bucket" when displayName is "Bucket".
    WriteCommandAction.writeCommandAction(project).withName("Add $displayName").run<Throwable> {
        tfModuleChange.commitChanges()

        // Navigate to the newly created resource and reveal it in the deployment tree
        if (createdResourceRef != null) {
            val psi = tfConfiguration.findResource(createdResourceRef)?.block?.psiElement()
            // Elements that are not Navigatable are silently not revealed.
            if (psi is Navigatable) {
                psi.navigate(true)
                DeploymentTreeRefresher.selectInTree(psi)
            }
        }
    }
}

fun TerraformResourceSupport.showAndGetDialog(
    project: Project,
    viewModel: TerraformResourceConfigurableViewModel
): Boolean {
    // Yields false if there is no configurable or no dialog, or if the user cancels.
    return createConfigurable(project, viewModel)?.apply {
        setTitle(AmplicodeTerraformBundle.message("terraform.resource.dialog.title", this@showAndGetDialog.title))
    }?.getDialog()?.showAndGet() ?: false
}

fun TerraformResourceSupport.showAndGetDialog(
    project: Project,
    tfConfiguration: TFConfiguration,
    fileName: String? = null,
    viewModelCustomizer: TerraformResourceConfigurableViewModel.() -> Unit = {}
): TerraformResourceConfigurableViewModel? {
    // Building the view model runs under a blocking modal progress, and the customizer is applied
    // to it inside the same block before any dialog is shown.
    val viewModel = runWithModalProgressBlocking(project, "Loading dialog metadata") {
        createViewModel(
            project,
            tfConfiguration,
            fileName,
            TerraformConfigurableSettings.getInstance(project)
        )?.apply { viewModelCustomizer() }
    } ?: return null

    // Returns the view model only when the dialog was confirmed, so callers can treat null as
    // cancelled or unavailable.
    return if (showAndGetDialog(project, viewModel)) viewModel else null
}
