/*
 * Contract for a Terraform resource implementation. It may build a view model for editing a
 * resource within a configuration, a configurable from that view model, and a list of child
 * elements.
 */
package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.intellij.openapi.project.Project

interface TerraformResource {

    /**
     * Returning null means the resource has no editor. A non-null view model is later passed to
     * createConfigurable, which may itself return null.
     */
    fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): TerraformResourceConfigurableViewModel?

    fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): TerraformResourceConfigurable?

    fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        // By default a resource exposes no child elements.
        return emptyList()
    }

}
