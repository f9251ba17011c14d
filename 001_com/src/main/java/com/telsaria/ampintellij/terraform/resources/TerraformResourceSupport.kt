package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.intellij.openapi.project.Project

import javax.swing.Icon

interface TerraformResourceSupport {

    val id: String

    val displayName: String

    /**
     * Defaults to the display name, and the dialog title wraps this value.
     */
    val title: String
        get() = displayName

    val icon: Icon?

    val category: TerraformResourceCategory

    val group: String?

    val isComingSoon: Boolean

    val supportedProviders: List<String>

    /**
     * There are two overloads: one matches by provider id, block type and kind, the other a
     * resource inside a parsed configuration.
     */
    fun matches(providerId: String, type: String, kind: TerraformResourceKind): Boolean

    fun matches(model: TFConfiguration, resource: TFResource): Boolean

    /**
     * Defaults to true, which keeps isComingSoon false in the base class.
     */
    fun hasConfigurable(): Boolean {
        return true
    }

    /**
     * May return null, and then no dialog is shown.
     */
    fun createViewModel(
        project: Project,
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): TerraformResourceConfigurableViewModel?

    fun createConfigurable(project: Project, viewModel: TerraformResourceConfigurableViewModel): TerraformResourceConfigurable?

    fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement>
}
