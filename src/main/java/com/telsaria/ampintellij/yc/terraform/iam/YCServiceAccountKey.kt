/*
 * Defines editor support for a Terraform service-account key: a view model that holds the chosen
 * service-account reference and key algorithm, and a dialog that binds a combo box and two radio
 * buttons to those properties. createConfigurableViewModel builds the view model, and
 * createConfigurable wraps it in the dialog when its type fits. createResource reads both
 * properties and passes them, with the resource name, to addServiceAccountKey, returning null if
 * no account was chosen.
 */
package com.telsaria.ampintellij.yc.terraform.iam

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountKey
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

class YCServiceAccountKey : SimpleTerraformResource {
    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings
    ): ConfigurableViewModel = ConfigurableViewModel(tfConfiguration, fileName, settings)

    /**
     * Delegates unchanged to the SimpleTerraformResource default, as getChildren below does.
     */
    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun createConfigurable(
        project: Project, vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        // Any other view-model type yields null, so a dialog is built only for instances of the
        // nested ConfigurableViewModel, such as those from createConfigurableViewModel.
        return if (vm is ConfigurableViewModel)
            Configurable(project, vm)
        else null
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration, fileName,
        YCTFResourceTypes.SA_KEY,
        "sa_key", settings
    ) {
        /**
         * Starts as null, so createResource builds nothing until a reference has been bound here
         * from the combo box.
         */
        val saProp = graph.property<TerraformReference?>(null)
        /**
         * The default equals the constant bound to the first radio button, so RSA-2048 is the
         * choice before the user picks one.
         */
        val algorithmProp = graph.property("RSA_2048")

        override fun createResource(): TFResource? {
            val saRef = saProp.get()
            // With no service account selected, the caller receives no resource at all.
            if (saRef == null) return null
            val algorithm = algorithmProp.get()
            return addServiceAccountKey(this.tfName, saRef, algorithm)
        }
    }

    class Configurable(
        project: Project,
        vm: ConfigurableViewModel
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {
        override fun configureHeaderPanel(panel: Panel) {
            tfFileNameRow(panel)
        }

        override fun configurePanel(): (Panel.() -> Unit) {
            return {
                row("Service Account:") {
                    // Offers string variables and yandex iam_service_account resources, the latter
                    // referenced through their .id field, and stores the selection in saProp.
                    tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "service_account_id" }
                        .addResourceType("yandex", "iam_service_account", ".id")
                        .bindItem(viewModel.saProp)
                        .align(AlignX.FILL)
                }
                // The group makes the two buttons exclusive; each writes its own constant,
                // RSA_2048 or RSA_4096, into algorithmProp.
                buttonsGroup {
                    row("Algorithm:") {
                        radioButton("RSA-2048").bindValue(viewModel.algorithmProp, "RSA_2048")
                        radioButton("RSA-4096").bindValue(viewModel.algorithmProp, "RSA_4096")
                    }
                }
            }
        }
    }
}
