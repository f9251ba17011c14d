/*
 * Describes a Yandex Cloud service account data source, which looks up an existing account by ID
 * or by name. The view model holds a switch, useIdProp, and one string value for each lookup mode.
 * The dialog binds two radio buttons to that switch and shows only the row for the chosen mode.
 * createResource reads the same switch, so the generated block gets exactly one lookup attribute.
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
import com.telsaria.ampintellij.terraform.util.TFValue
import com.telsaria.ampintellij.terraform.util.tfStringProperty
import com.telsaria.ampintellij.terraform.util.ui.bindValue
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

class YCServiceAccountDataSource : SimpleTerraformResource {

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        // The default children are used, unlike the service account resource, which lists its IAM
        // members and keys.
        return super.getChildren(resource, module)
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration,
        fileName,
        YCTFResourceTypes.SA_DATA,
        "sa",
        settings
    ) {
        /**
         * The lookup starts by ID, so the ID row is the one visible at first.
         */
        val useIdProp: GraphProperty<Boolean> = graph.property(true)
        /**
         * Both values start as empty strings.
         */
        val idProp: GraphProperty<TFValue> = graph.tfStringProperty("")
        val nameProp: GraphProperty<TFValue> = graph.tfStringProperty("")

        override fun createResource(): TFResource? {
            // Only the attribute for the current mode is written. A value typed into the hidden
            // field is left out of the block.
            return addResource {
                if (useIdProp.get()) {
                    // The ID value is passed through createVariableIfMissing with type "string"
                    // before it becomes an expression.
                    with(this) { "service_account_id" toExpr idProp.get().createVariableIfMissing("string").toExpr() }
                } else {
                    // The name mode uses the same step, but writes the "name" attribute instead.
                    with(this) { "name" toExpr nameProp.get().createVariableIfMissing("string").toExpr() }
                }
            }
        }
    }

    class Configurable(
        project: Project,
        vm: ConfigurableViewModel
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {

        override fun configurePanel(): Panel.() -> Unit = {
            buttonsGroup {
                row("Find service account by:") {
                    radioButton(YCTerraformBundle.message("net.findBy.id")).bindValue(viewModel.useIdProp, true)
                    radioButton(YCTerraformBundle.message("net.findBy.name")).bindValue(viewModel.useIdProp, false)
                }
            }
            row("Service Account ID:") {
                // The lambda builds a name from tfName plus a suffix. For a tfName of "sa", this
                // gives "sa_id".
                tfTextField { viewModel.tfName + "_id" }.bindValue(viewModel.idProp).align(AlignX.FILL)
            }.visibleIf(viewModel.useIdProp)
            row("Service Account Name:") {
                tfTextField { viewModel.tfName + "_name" }.bindValue(viewModel.nameProp).align(AlignX.FILL)
            }.visibleIf(viewModel.useIdProp.not())
        }
    }
}
