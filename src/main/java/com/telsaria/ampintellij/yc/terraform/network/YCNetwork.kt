/*
 * Describes a network resource type for Terraform configurations, built around a view model with
 * one name property and a dialog that edits it. createConfigurableViewModel builds the view model,
 * and createConfigurable wraps it in the dialog only when the types match. The dialog's text field
 * writes into nameProp, and createResource later reads that property to add the resource.
 * Applicability and child lookups are left to the base class.
 */
package com.telsaria.ampintellij.yc.terraform.network

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText

class YCNetwork : SimpleTerraformResource {
    /**
     * Registers with the base view model under YCTFResourceTypes.NETWORK and the string "net";
     * this class adds only the name property and how it becomes an attribute.
     */
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) :
        TerraformResourceConfigurableViewModel(
            tfConfiguration,
            fileName,
            YCTFResourceTypes.NETWORK,
            "net",
            settings
        ) {

        /**
         * Starts empty and is filled by the dialog's text field through bindText, so at
         * createResource time it holds whatever the user last typed.
         */
        val nameProp = graph.property("")

        /**
         * For example, a name of "   " is blank, so takeIf yields null and the name pair carries
         * null, while "vpc-main" is kept as it is.
         */
        override fun createResource(): TFResource {
            return addResource {
                // A blank name leaves the attribute unset
                "name" to nameProp.get().takeIf { !it.isBlank() }
            }
        }
    }

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return com.telsaria.ampintellij.yc.terraform.network.YCNetwork.ConfigurableViewModel(
            tfConfiguration,
            fileName,
            settings
        )
    }

    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        // Any other view model type gets no dialog, since Configurable accepts only this
        // resource's own view model.
        if (vm !is com.telsaria.ampintellij.yc.terraform.network.YCNetwork.ConfigurableViewModel)
            return null
        return com.telsaria.ampintellij.yc.terraform.network.YCNetwork.Configurable(project, vm)
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    class Configurable(
        project: Project,
        vm: com.telsaria.ampintellij.yc.terraform.network.YCNetwork.ConfigurableViewModel
    ) :
        DialogTerraformResourceConfigurable<com.telsaria.ampintellij.yc.terraform.network.YCNetwork.ConfigurableViewModel>(
            project,
            vm
        ) {
        override fun configurePanel(): Panel.() -> Unit {
            return {
                row(YCTerraformBundle.title("net.name")) {
                    textField()
                        .applyToComponent {
                            // Hint text shown while the field is empty; it is not a value and
                            // never reaches nameProp.
                            emptyText.text = YCTerraformBundle.message("name.emptyText")
                        }
                        .bindText(viewModel.nameProp)
                        .align(AlignX.FILL)
                }
            }
        }

    }
}
