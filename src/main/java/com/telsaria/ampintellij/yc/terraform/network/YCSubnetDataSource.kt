/*
 * Describes a data source that looks up one existing subnet either by its ID or by its name. A
 * single boolean property, set by a pair of radio buttons, decides which text field is shown and
 * which attribute createResource writes. Both text values stay in the view model while hidden, but
 * only the one matching the toggle is read.
 */
package com.telsaria.ampintellij.yc.terraform.network

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.tfStringProperty
import com.telsaria.ampintellij.terraform.util.ui.bindValue
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

class YCSubnetDataSource : SimpleTerraformResource {
    override fun createConfigurableViewModel(
            tfConfiguration: TFConfiguration,
            fileName: String?,
            settings: TerraformConfigurableSettings
    ) = ConfigurableViewModel(tfConfiguration, fileName, settings)

    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable?
            = (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }

    class ConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings) : TerraformResourceConfigurableViewModel(
            tfConfiguration, fileName,  YCTFResourceTypes.SUBNET_DATA, "subnet", settings
    ) {
        /**
         * True means look up by ID; it starts true, so a new dialog shows the ID field first.
         */
        val useIdProp = graph.property(true)
        val subnetIdProp =  graph.tfStringProperty("")
        val subnetNameProp =  graph.tfStringProperty("")

        override fun createResource(): TFResource = addResource {
            // Exactly one of subnet_id or name is emitted. Each value passes through
            // createVariableIfMissing with type "string" before being turned into an expression.
            if (useIdProp.get()) {
                "subnet_id" toExpr subnetIdProp.get().createVariableIfMissing("string").toExpr()
            } else {
                "name" toExpr subnetNameProp.get().createVariableIfMissing("string").toExpr()
            }
        }
    }

    class Configurable(project: Project, vm: ConfigurableViewModel) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm){

        override fun configurePanel(): Panel.() -> Unit  = {
            buttonsGroup {
                row(YCTerraformBundle.title("subnet.findBy")) {
                    radioButton(YCTerraformBundle.message("subnet.findBy.id")).bindValue(viewModel.useIdProp, true)
                    radioButton(YCTerraformBundle.message("subnet.findBy.name")).bindValue(viewModel.useIdProp, false)
                }
            }

            row(YCTerraformBundle.title("subnet.id")){
                // The lambda derives a name from the resource's tfName plus "_id", so tfName
                // "main" gives "main_id".
                tfTextField { viewModel.tfName + "_id" }.bindValue(viewModel.subnetIdProp).align(
                        AlignX.FILL)
            }.visibleIf(viewModel.useIdProp)

            row(YCTerraformBundle.title("subnet.name")){
                // visibleIf with useIdProp.not() hides this row whenever the ID row is shown, so
                // only one lookup field is visible at a time. The suffix here is "_name".
                tfTextField { viewModel.tfName + "_name" }.bindValue(viewModel.subnetNameProp).align(
                        AlignX.FILL)
            }.visibleIf(viewModel.useIdProp.not())
        }
    }
}
