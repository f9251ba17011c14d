/*
 * Implements the identity, display and dialog members of TerraformResourceSupport by delegating to
 * an extension point bean. Id, name, icon, group and category come straight from the bean. View
 * model creation, configurable creation and child lookup go through the bean's instance. Matching
 * and supported providers stay abstract for each subclass.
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

abstract class TerraformResourceSupportBase<EP : TerraformResourceEPBean<*>>(val ep: EP) : TerraformResourceSupport {

    override val id: String
        get() = ep.id

    override val displayName: String
        get() = ep.getDisplayName()

    override val icon: Icon?
        get() = ep.getIcon()

    /**
     * Narrowed to a non-null String, so this class always reports a group.
     */
    override val group: String
        get() = ep.getGroup()

    override val category: TerraformResourceCategory
        get() = ep.category

    /**
     * True only when the bean is flagged comingSoon and hasConfigurable returns false; with the
     * interface default of true this stays false even for flagged beans.
     */
    override val isComingSoon: Boolean
        get() = ep.comingSoon && !hasConfigurable()

    override fun createViewModel(
        project: Project,
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): TerraformResourceConfigurableViewModel? {
        // The instance receives the configuration, file name and settings, and its result,
        // including null, is returned unchanged.
        return ep.instance.createConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun createConfigurable(
        project: Project,
        viewModel: TerraformResourceConfigurableViewModel
    ): TerraformResourceConfigurable? {
        return ep.instance.createConfigurable(project, viewModel)
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return ep.instance.getChildren(resource, module)
    }
}
